/*
 * Lets the user choose four province/city pairs in a preference dialog and saves their indexes. On
 * bind, all four province spinners share one adapter over the region list. Each city spinner gets
 * an adapter over the children of its slot's province, and changing a province later swaps in a
 * new city adapter. On the positive button the four pairs must be distinct before they are
 * written; then CityNewsActivity's reset flag is set and a weather refresh broadcast is sent.
 */
package com.norteren.jikenews.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.MainTabActivity;
import com.norteren.jikenews.model.Region;
import com.norteren.jikenews.ui.item.CityNewsActivity;
import com.norteren.utils.CityHelper;

import java.util.HashSet;
import java.util.Set;

public class CitySetDialogPreference extends DialogPreference implements JikeConstant{

	/**
	 * Indexed by slot 0 to 3, in the same order as pId, cId and isFirst.
	 */
	private Spinner[] provinces = null;
	private Spinner[] cities = null;
	private int[] pId = new int[]{R.id.province_0,R.id.province_1,R.id.province_2,R.id.province_3};
	private int[] cId = new int[]{R.id.city_0,R.id.city_1,R.id.city_2,R.id.city_3};

	private Context context = null;
	private SharedPreferences sp = null;
	private Region [] regions = null;


	/**
	 * One flag per slot. The first onItemSelected a province spinner reports after binding comes
	 * from the initial setSelection and is skipped. Without that skip, the city adapter and saved
	 * city selection set in onBindDialogView would be replaced.
	 */
	private boolean[] isFirst = new boolean[]{true,true,true,true};

	public CitySetDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.cities_setting);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Each bind skips the spinners' first selection events, also after a back-key cancel.
		isFirst = new boolean[]{true,true,true,true};

		regions = CityHelper.getRegions(getContext());

		ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(context, android.R.layout.simple_spinner_item, regions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp = this.getSharedPreferences();
		
		int size = 4;
		provinces = new Spinner[size];
		cities = new Spinner[size];

		// Fallback {province, city} indexes for each slot, used when nothing is stored. The
		// province index must lie within regions, and the city index within that province's
		// children.
		int[][] defaultIndexs = new int[4][];
		defaultIndexs[0] = new int[]{0,0};
		defaultIndexs[1] = new int[]{8,0};
		defaultIndexs[2] = new int[]{18,20};
		defaultIndexs[3] = new int[]{9,12};

		for (int i = 0; i < size; i++) {
			provinces[i] = (Spinner) view.findViewById(pId[i]);
			cities[i] = (Spinner) view.findViewById(cId[i]);

			provinces[i].setAdapter(adapter);
			
			// The saved province index sets both the spinner selection and whose children fill the
			// city spinner below, so a stored value outside regions fails here.
			int index = sp.getInt(P_KEYS[i], defaultIndexs[i][0]);

			provinces[i].setSelection(index);
			provinces[i].setOnItemSelectedListener(onItemSelectedListener);
			ArrayAdapter<Region> _adapter = new ArrayAdapter<Region>(context, android.R.layout.simple_spinner_item, regions[index].getChildren());
			_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cities[i].setAdapter(_adapter);
			cities[i].setSelection(sp.getInt(C_KEYS[i], defaultIndexs[i][1]));
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (parent == provinces[0]) {
				if (isFirst[0]) {
					isFirst[0] = false;
				} else {
					setCity(0, position);
				}
			} else if (parent == provinces[1]) {
				if (isFirst[1]) {
					isFirst[1] = false;
				} else {
					setCity(1, position);
				}
			} else if (parent == provinces[2]) {
				if (isFirst[2]) {
					isFirst[2] = false;
				} else {
					setCity(2, position);
				}
			} else if (parent == provinces[3]) {
				if (isFirst[3]) {
					isFirst[3] = false;
				} else {
					setCity(3, position);
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Replaces the slot's city adapter with the children of regions[position], so the city choice
	 * starts again at the first entry of the new province.
	 */
	private void setCity(int index, int position) {
		Region[] rs = regions[position].getChildren();
		ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(context, android.R.layout.simple_spinner_item, rs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cities[index].setAdapter(adapter);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if(which==DialogInterface.BUTTON_POSITIVE){
			int p_0 = provinces[0].getSelectedItemPosition();
			int p_1 = provinces[1].getSelectedItemPosition();
			int p_2 = provinces[2].getSelectedItemPosition();
			int p_3 = provinces[3].getSelectedItemPosition();

			int c_0 = cities[0].getSelectedItemPosition();
			int c_1 = cities[1].getSelectedItemPosition();
			int c_2 = cities[2].getSelectedItemPosition();
			int c_3 = cities[3].getSelectedItemPosition();

			// Each slot becomes province*100+city. Slots 8/0 and 8/0 both give 800 and collapse in
			// the set, while 8/0 and 8/1 give 800 and 801 and stay distinct. This relies on every
			// province having fewer than 100 cities.
			Set<Integer> set = new HashSet<Integer>();
			set.add(p_0*100+c_0);
			set.add(p_1*100+c_1);
			set.add(p_2*100+c_2);
			set.add(p_3*100+c_3);

			// Fewer than four entries means two slots share a pair; then nothing is written and
			// only the toast is shown.
			if(set.size()==4){
				SharedPreferences.Editor e = sp.edit();
				e.putInt(PROV_0_KEY, p_0);
				e.putInt(PROV_1_KEY, p_1);
				e.putInt(PROV_2_KEY, p_2);
				e.putInt(PROV_3_KEY, p_3);

				e.putInt(CITY_0_KEY, c_0);
				e.putInt(CITY_1_KEY, c_1);
				e.putInt(CITY_2_KEY, c_2);
				e.putInt(CITY_3_KEY, c_3);
				
				e.commit();

				// Makes the city news screen reload its cities on its next resume.
				CityNewsActivity.reset = true;//重置
				context.sendBroadcast(new Intent(MainTabActivity.ACTION_REFRESH_WEATHER));
			}else{
				Toast.makeText(context, "设置失败，省份不能重复!", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Re-armed after every button, including cancel, so the next bind again skips each
		// spinner's initial selection event.
		isFirst = new boolean[]{true,true,true,true};
	}
}
