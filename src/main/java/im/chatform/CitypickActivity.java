/*
 * Lets the user pick a city and returns it to the caller. getData builds `data` with a "定位城市"
 * entry at position 0, followed by one entry per database row. It also records in
 * letterPositionList where each first-letter group starts, which the side bar uses to jump. A
 * BaiduLocHelper callback fills entry 0 with the located city once it is known. Typing in etSearch
 * swaps the grouped list for a flat list of matches. Tapping a row in either list puts cityName,
 * cityId, lat, lng and an empty district into the Intent and finishes with RESULT_OK.
 */
package im.chatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.GetLocationInterface;
import com.zaldevel.citypick.CityItemEntity;
import com.zaldevel.citypick.CityPickAdapter;
import com.zaldevel.citypick.PinnedHeaderListView;
import com.zaldevel.citypick.QuickSideBar;
import com.zaldevel.commhelper.BaiduLocHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.im.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class CitypickActivity extends BaseActivity implements QuickSideBar.OnTouchingLetterChangedListener {

    private QuickSideBar sideBar;
    
    private TextView tvBack;
    
    private ListView defaultList;
    private FrameLayout flGroupList;
    private FrameLayout flDefaultList;
    private EditText etSearch;
    private PinnedHeaderListView listView;
    /**
     * Entry i is the list position to scroll to when the side bar reports index i; entry 0 is the
     * location row at position 0.
     */
    private List<Integer> letterPositionList = new ArrayList<Integer>();
    List<CityItemEntity> data;
    List<Map<String,Object>> mapdata;
	List<Map<String,Object>> defaultdata = new ArrayList<Map<String,Object>>();
    CityPickAdapter customAdapter;
    SimpleAdapter defaultAdapter;
    BaiduLocHelper bdLocHelper;
    /**
     * Placeholder shown in row 0; the row 0 click handler compares against this exact string to
     * tell whether a location has arrived.
     */
    String locCityName = "定位中...";
    String locCityNo = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_citypick);

        tvBack = (TextView) findViewById(R.id.tvBack);
        flGroupList = (FrameLayout) findViewById(R.id.flGroupList);
        flDefaultList = (FrameLayout) findViewById(R.id.flDefaultList);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(mTextWatcher);
        defaultList = (ListView) findViewById(R.id.defaultlist);
        listView = (PinnedHeaderListView) findViewById(R.id.listview);
        sideBar = (QuickSideBar) findViewById(R.id.myview);
        sideBar.setOnTouchingLetterChangedListener(this);
        tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // Must run before the adapter is built, because the adapter is given this same list.
        getData();
        View HeaderView = getLayoutInflater().inflate(R.layout.bind_city_item_header, listView, false);
        listView.setPinnedHeader(HeaderView);
        customAdapter = new CityPickAdapter(getApplication(),data);
        listView.setAdapter(customAdapter); 
        listView.setOnScrollListener(customAdapter); 
        
        GetLocationInterface getLocData = new GetLocationInterface() {
			@Override
			public void onGetBaiduLoc(double Latitude, double Longitude,String CityNo,
					String CityName, String AddStr) {
				// The located name is matched against the local city table; an empty name or no
				// match leaves row 0 showing "定位中...".
				if(!CommFunClass.IsEmpty(CityName)){
					Map<String,Object> cityMap = CitysDBUtil.getInstance(CitypickActivity.this).getByCityName(CityName);
					if(cityMap != null){
						locCityNo = cityMap.get("ID").toString();
						locCityName = cityMap.get("SHORTNAME").toString();
						if(data == null || data.size() < 1){
							data = new ArrayList<CityItemEntity>();
							CityItemEntity itemEntity = new CityItemEntity("定位城市", locCityName,"0","");
							data.add(itemEntity);
							letterPositionList.add(0);
						}
						// Entry 0 is updated in place, so the adapter sees the new name after
						// notifyDataSetChanged.
						CityItemEntity loc = data.get(0);
						loc.setContent(locCityName);
						customAdapter.notifyDataSetChanged();
					}
				}
			}};
			bdLocHelper = new BaiduLocHelper();
			bdLocHelper.init(getLocData);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				String strCityNo="";
				// The result reuses the Intent that started this activity, so any extras the
				// caller put there are returned too.
				Intent intent = getIntent();
            	if(position == 0){
            		// Until a city is located, tapping row 0 only shows a toast, and the activity
            		// stays open.
            		if(locCityName.equals("定位中...")){
            			Toast.makeText(CitypickActivity.this, "尚未获取当前定位城市，请稍后...", Toast.LENGTH_SHORT).show();
            			return;
            		}else{
            			intent.putExtra("cityName", locCityName);
            			intent.putExtra("cityId", locCityNo);
            			Map<String,Object> cityMap = CitysDBUtil.getInstance(CitypickActivity.this).getByCityID(locCityNo);
            			intent.putExtra("lat", cityMap.get("LAT").toString());
            			intent.putExtra("lng", cityMap.get("LNG").toString());
						intent.putExtra("district", "");
            		}
            	}else{
            		// Position maps straight to the adapter's item, with the location entry
            		// occupying position 0.
            		strCityNo = ((CityItemEntity)customAdapter.getItem(position)).getCityId();
            		intent.putExtra("cityName", ((CityItemEntity)customAdapter.getItem(position)).getContent());
    				intent.putExtra("cityId", ((CityItemEntity)customAdapter.getItem(position)).getCityId());
    				Map<String,Object> cityMap = CitysDBUtil.getInstance(CitypickActivity.this).getByCityID(strCityNo);
        			intent.putExtra("lat", cityMap.get("LAT").toString());
        			intent.putExtra("lng", cityMap.get("LNG").toString());
					intent.putExtra("district", "");
            	}
            	setResult(RESULT_OK, intent);
				finish();
			}});
        defaultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				String strCityNo="";
				// Position indexes defaultdata, which the text watcher replaces with the latest
				// search results.
				strCityNo = defaultdata.get(position).get("ID").toString();
            	Intent intent = getIntent();
				intent.putExtra("cityName", defaultdata.get(position).get("SHORTNAME").toString());
				intent.putExtra("cityId", defaultdata.get(position).get("ID").toString());
				Map<String,Object> cityMap = CitysDBUtil.getInstance(CitypickActivity.this).getByCityID(strCityNo);
    			intent.putExtra("lat", cityMap.get("LAT").toString());
    			intent.putExtra("lng", cityMap.get("LNG").toString());
				intent.putExtra("district", "");
            	setResult(RESULT_OK, intent);
				finish();
			}});
    }
    
	private TextWatcher mTextWatcher = new TextWatcher(){
		@SuppressLint("DefaultLocale")
		public void afterTextChanged(Editable s) {
			// The query is upper-cased, so typing "bj" searches for "BJ".
			String searchStr = etSearch.getText().toString().toUpperCase();
			// Clearing the text shows the grouped list again; the old search results stay in
			// defaultdata but are hidden.
			if(searchStr.equals("")){
				flGroupList.setVisibility(View.VISIBLE);
				flDefaultList.setVisibility(View.GONE);
			}else{
				flGroupList.setVisibility(View.GONE);
				flDefaultList.setVisibility(View.VISIBLE);
				// Every text change re-queries the database and builds a new adapter.
				defaultdata = CitysDBUtil.getInstance(CitypickActivity.this).getList(searchStr);
				defaultAdapter = new SimpleAdapter(CitypickActivity.this.getApplication(), 
						defaultdata, R.layout.baseform_citypick_item, 
						new String[] {"SHORTNAME", "AREANAME"}, 
						new int[] {R.id.content, R.id.areaname});
				defaultList.setAdapter(defaultAdapter);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
	};
    
	/**
	 * Worked example: rows with FIRST values A, A, B give letterPositionList [0, 1, 3], matching
	 * list positions 0 for location, 1 and 2 for the A rows, and 3 for the B row. Each row's
	 * position is its index plus 1, because the location entry sits in front.
	 */
	private void getData() { 
		if(data == null || data.size() < 1){
			data = new ArrayList<CityItemEntity>();
			CityItemEntity itemEntity = new CityItemEntity("定位城市", locCityName,"0","");
			data.add(itemEntity);
			letterPositionList.add(0);
		}
		mapdata = CitysDBUtil.getInstance(this).getList("");
		// With no rows, the list holds only the location entry.
		if(mapdata == null || mapdata.size() < 1) return;
        for(int i = 0; i < mapdata.size(); i++) {
            String first = (String) mapdata.get(i).get("FIRST");
            String shortname = (String) mapdata.get(i).get("SHORTNAME");
            String areaname = (String) mapdata.get(i).get("AREANAME");
            Integer id = (Integer) mapdata.get(i).get("ID");
            if(i > 0){
                String prefirst = (String) mapdata.get(i-1).get("FIRST");
                // A null previous letter records no group start, so that row joins the group
                // before it.
                if((prefirst !=null)&&(!prefirst.equals(first))) {
                	letterPositionList.add(i+1);
                }
            }else{
            	letterPositionList.add(1);
            }
            CityItemEntity itemEntity = new CityItemEntity(first, shortname,id.toString(),areaname);
            data.add(itemEntity);
        }
    }

	@Override
	public void onTouchingLetterChanged(int index) {
		// The side bar index is used directly in letterPositionList, so the side bar's letters
		// must line up with the groups recorded in getData; an index past the end throws.
		listView.setSelection(letterPositionList.get(index));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so no callback runs after the activity is gone.
		bdLocHelper.destroyLocManager();
	}
	
	//打开城市选择
	public static void OpenCityPick(Activity pcontext){
		Intent intent = new Intent(pcontext,CitypickActivity.class);
	    pcontext.startActivityForResult(intent, 9902);
	}
}
