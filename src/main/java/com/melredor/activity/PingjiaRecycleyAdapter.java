/*
 * Feeds evaluation records to a RecyclerView, one item_pingjia row per record, numbered from 1.
 */
package com.melredor.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.R;
import com.melredor.vo.PingJiaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter
 */
class PingjiaRecycleyAdapter extends RecyclerView.Adapter<PingjiaRecycleyAdapter.PingjiaHolder> {
/**
 * The adapter keeps its own copy, so later changes to the caller's list do not show until a new
 * adapter is set.
 */
private List<PingJiaItem.RetDataBean> ret_data =new ArrayList<>();
private Context baseContext;

public PingjiaRecycleyAdapter(Context baseContext, List<PingJiaItem.RetDataBean> ret_data) {
	// If either argument is null nothing is stored: the list stays empty and getItemCount returns
	// 0, so onCreateViewHolder never runs with a null context.
	if (ret_data != null&&baseContext!=null) {
		this.ret_data.clear();
		this.baseContext = baseContext;
		this.ret_data.addAll(ret_data);


	}
}

	@Override
	public PingjiaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	// Inflating with a null root means the row root's layout_ attributes are not applied against
	// the RecyclerView.
	View v = View.inflate(baseContext, R.layout.item_pingjia, null);
	return new PingjiaHolder(v);
}

	@Override
	public void onBindViewHolder(PingjiaHolder holder, int position) {
	// The row number is position + 1, so the first row shows 1; the "" + concatenations below
	// print a null username or waybill id as "null".
	holder.pingJia_id.setText((position+1)+"");
	holder.pingjia_person.setText(""+ret_data.get(position).getUsername());
	holder.pingJia_waybill.setText(""+ret_data.get(position).getWaybill_id());
	holder.pingjia_time.setText(ret_data.get(position).getEvaluate_time());
	holder.pingjia_all.setText(ret_data.get(position).getEvaluate_content());


	Log.e("pingjia         ",""+ret_data.get(position).getWaybill_id());

}

	@Override
	public int getItemCount() {
	return ret_data.size();
}

	public class PingjiaHolder extends RecyclerView.ViewHolder {
	TextView	pingJia_id;
	TextView pingJia_waybill;
	TextView pingjia_person;
	TextView pingjia_time;
	TextView pingjia_all;
		public PingjiaHolder(View itemView) {
		super(itemView);
		// Views are looked up once per inflated row and reused on each bind.
		pingJia_id=itemView.findViewById(R.id.item_pingjia_id);
		pingJia_waybill=itemView.findViewById(R.id.item_pingjia_waybill);
		pingjia_person=itemView.findViewById(R.id.item_pingjia_person);
		pingjia_all=itemView.findViewById(R.id.item_pingjia_all);
		pingjia_time=itemView.findViewById(R.id.item_pingjia_time);
	}
}

}
