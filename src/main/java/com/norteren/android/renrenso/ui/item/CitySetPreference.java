/*
 * Lets the user pick four province-and-city pairs in a dialog and saves them as list positions in
 * this preference's SharedPreferences. Binding fills each province spinner from CityHelper's
 * regions and selects saved or default positions. A shared listener rebuilds a slot's city list
 * when its province changes. The isFirst flags, shared by binding, the listener and onClick, stop
 * the first selection event for each province from replacing the city list that binding just set.
 * On the positive button the pairs are saved only if all four differ, and then IndexCity is
 * refreshed.
 */
package com.norteren.android.renrenso.ui.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.norteren.jikenews.JikeConstant;
import com.norteren.android.renrenso.R;
import com.norteren.jikenews.model.Region;
import com.norteren.utils.CityHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 设置首页的四个城市
 */
public class CitySetPreference extends DialogPreference implements JikeConstant {

	/**
	 * Slot i of provinces and cities, and of pId and cId, belongs to the same pair.
	 */
	private Spinner[] provinces = null;
	private Spinner[] cities = null;
	private int[] pId = { R.id.province_0, R.id.province_1, R.id.province_2,
			R.id.province_3 };
	private int[] cId = { R.id.city_0, R.id.city_1, R.id.city_2, R.id.city_3 };
	private Context context = null;
	private SharedPreferences sp = null;
	/**
	 * Each entry's children are that province's cities, so province spinner positions index
	 * straight into this array.
	 */
	private Region[] regions = null;
	private boolean[] isFirst = { true, true, true, true };

	public CitySetPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.cities_setting);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Each bind skips the spinners' first selection events, also after a back-key cancel.
		isFirst = new boolean[]{true, true, true, true};
		
		regions = CityHelper.getRegions(context);
		if(regions == null){//没有读取到省市区划
			// The dialog is created after its view is bound, so it is cancelled once shown.
			view.post(new Runnable() {
				public void run() {
					getDialog().cancel();
				}
			});
			return ;
		}
		ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(context,
				android.R.layout.simple_spinner_item, regions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.sp = getSharedPreferences();
		provinces = new Spinner[4];
		cities = new Spinner[4];
		// Fallback {province, city} positions for each slot, used when nothing is saved under
		// P_KEYS or C_KEYS.
		int[][] defaultIndexs = { { 0, 0 }, { 8, 0 }, { 18, 20 }, { 9, 12 } };
		for (int i = 0; i < 4; i++) {
			provinces[i] = (Spinner) view.findViewById(pId[i]);
			cities[i] = (Spinner) view.findViewById(cId[i]);
			
			provinces[i].setAdapter(adapter);
			// The stored province position both selects the spinner and picks the city list below,
			// so it must be a valid index into regions.
			int index = sp.getInt(P_KEYS[i], defaultIndexs[i][0]);
			provinces[i].setSelection(index);
			provinces[i].setOnItemSelectedListener(onItemSelectedListener);
			
			ArrayAdapter<Region> cityAdapter = new ArrayAdapter<Region>(context,
					android.R.layout.simple_spinner_item, regions[index].getChildren());
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cities[i].setAdapter(cityAdapter);
			// The saved city position survives because the province's first selection event is
			// skipped instead of rebuilding this adapter.
			cities[i].setSelection(sp.getInt(C_KEYS[i], defaultIndexs[i][1]));
		}
	}
	
	/**
	 * Replaces slot index's city list with the children of the province at position when the user
	 * picks another province.
	 */
	private void setCity(int index ,int position){
		Region[] rs = regions[position].getChildren();
		ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(context,
				android.R.layout.simple_spinner_item, rs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.cities[index].setAdapter(adapter);
	}
	
	private AdapterView.OnItemSelectedListener onItemSelectedListener =  new AdapterView.OnItemSelectedListener() {
		@Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			//利用isFirst 可以防止第一次选中设置时，激发OnItemSelectedListener事件
			if(parent == provinces[0]){
				if(isFirst[0]){
					isFirst[0] = false;
				}else{
					setCity(0, position);
				}
			}else if(parent == provinces[1]){
				if(isFirst[1]){
					isFirst[1] = false;
				}else{
					setCity(1, position);
				}
			}else if(parent == provinces[2]){
				if(isFirst[2]){
					isFirst[2] = false;
				}else{
					setCity(2, position);
				}
			}else if(parent == provinces[3]){
				if(isFirst[3]){
					isFirst[3] = false;
				}else{
					setCity(3, position);
				}
			}
        }

		@Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);

		if (which == DialogInterface.BUTTON_POSITIVE) {
			int provinceSel0 = provinces[0].getSelectedItemPosition();
			int provinceSel1 = provinces[1].getSelectedItemPosition();
			int provinceSel2 = provinces[2].getSelectedItemPosition();
			int provinceSel3 = provinces[3].getSelectedItemPosition();
			
			int citySel0 = cities[0].getSelectedItemPosition();
			int citySel1 = cities[1].getSelectedItemPosition();
			int citySel2 = cities[2].getSelectedItemPosition();
			int citySel3 = cities[3].getSelectedItemPosition();

			// Each pair becomes one int, province*100+city. For example, province 8 and city 3
			// give 803. Four distinct values mean no two slots hold the same pair.
			Set<Integer> set = new HashSet<Integer>();
			set.add(provinceSel0 * 100 + citySel0);
			set.add(provinceSel1 * 100 + citySel1);
			set.add(provinceSel2 * 100 + citySel2);
			set.add(provinceSel3 * 100 + citySel3);

			if (set.size() == 4) {// 不能重复
				SharedPreferences.Editor e = sp.edit();
				e.putInt(PROV_0_KEY, provinceSel0);
				e.putInt(PROV_1_KEY, provinceSel1);
				e.putInt(PROV_2_KEY, provinceSel2);
				e.putInt(PROV_3_KEY, provinceSel3);
				e.putInt(CITY_0_KEY, citySel0);
				e.putInt(CITY_1_KEY, citySel1);
				e.putInt(CITY_2_KEY, citySel2);
				e.putInt(CITY_3_KEY, citySel3);

				// Written synchronously before refreshCities is called.
				e.commit();
				((IndexCity) IndexCity.getInstance(context)).refreshCities();
			} else {
				// On a repeat nothing is written, and the earlier selection stays stored.
				Toast.makeText(context, "设置失败，省份不能重复!", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Re-armed for the next showing, whichever button closed the dialog.
		isFirst = new boolean[]{true, true, true, true};
	}

}
