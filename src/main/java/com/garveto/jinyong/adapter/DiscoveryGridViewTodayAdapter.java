/*
 * Lists today's programmes. Each row shows the book title, recorder, a time range and a cover,
 * plus a nested ListView with up to four of that programme's scheduled sections. Data arrives
 * through setToday. Each outer row builds a MyListAdapter from the schedules at its position, both
 * when the row is created and when it is recycled. Every row is drawn with the play icon hidden
 * and the finished label shown.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.SchedulesTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class DiscoveryGridViewTodayAdapter extends BaseAdapter {
	private List<ProgramsTo> programsBeens;
	private Context context;

	public DiscoveryGridViewTodayAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is held by reference; a null list gives zero rows.
	 */
	public void setToday(List<ProgramsTo> programsTos) {
		this.programsBeens = programsTos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is zero until setToday supplies a list.
		return programsBeens != null ? programsBeens.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return programsBeens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_worthlistening2, parent, false);
			// The nested section adapter is created here, from the schedules at the position
			// being inflated. Recycled rows get a new adapter for their current position.
			holder = new ViewHolder(convertView,position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.myListAdapter = new MyListAdapter(position);
			holder.lv_sections.setAdapter(holder.myListAdapter);
		}
		//获得并设置今日听书点播开始的时间点点播的时间
		holder.play.setVisibility(View.GONE);
		// All three status views are set on every bind, so a recycled row never keeps another
		// row's state.
		holder.play_status.setVisibility(View.VISIBLE);
		holder.play_status.setText(R.string.lable_finish);
		Log.e("holder",programsBeens.get(position).getBook().getTitle());
		holder.tv_bookname.setText(programsBeens.get(position).getBook().getTitle());
		holder.tv_boyin.setText(programsBeens.get(position).getBook().getRecorder());
		// substring(10) drops the first ten characters of the start and end strings; a string
		// shorter than ten characters throws StringIndexOutOfBoundsException.
		holder.tv_boyin_time.setText(programsBeens.get(position).getStart().substring(10)+"--"+programsBeens.get(position).getEnd().substring(10));
		ImageLoaderUtils.display(context,holder.iv_book,programsBeens.get(position).getBook().getCover());
		return convertView;
	}

	/**
	 * The schedules list is taken once, in the constructor, so a later setToday does not reach an
	 * existing nested adapter until its row is bound again and a new adapter is built.
	 */
	private class MyListAdapter extends BaseAdapter {
		private List<SchedulesTo> schedulesBeen;

		public MyListAdapter(int position) {
			this.schedulesBeen = programsBeens.get(position).getSchedules();
		}

		@Override
		public int getCount() {
			// The count is capped at four: six schedules give 4 rows, three give 3, and a null
			// list gives 0.
			return schedulesBeen != null ?
					(schedulesBeen.size() > 4 ? 4 : schedulesBeen.size()) : 0;
		}

		@Override
		public Object getItem(int position) {
			return schedulesBeen.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LvViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_section, parent, false);
				holder = new LvViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (LvViewHolder) convertView.getTag();
			}
			// %02d pads the section number to two digits, so 7 becomes 07. getNumber must return
			// an integer type, or String.format throws IllegalFormatConversionException.
			holder.tv_section.setText(String.format("第%02d章  %s", schedulesBeen.get(position).getSection().getNumber(), schedulesBeen.get(position).getSection().getTitle()));
			return convertView;
		}

		private class LvViewHolder {
			private TextView tv_section;

			public LvViewHolder(View convertView) {
				tv_section = (TextView) convertView.findViewById(R.id.tv_section);
			}
		}

	}

	/**
	 * Holds one outer row's views and the nested section adapter now attached to lv_sections.
	 */
	private class ViewHolder implements View.OnClickListener {
		private TextView tv_bookname,play_status;
		private TextView tv_boyin;
		private TextView tv_boyin_time;
		private ListView lv_sections;
		private ImageView iv_book;
		private MyListAdapter myListAdapter;
		private ImageView play;

		/**
		 * The section adapter is built for the given position and attached at once, so a new row
		 * shows its sections before getView fills the text.
		 */
		public ViewHolder(View convertView,int position) {
			tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			tv_boyin = (TextView) convertView.findViewById(R.id.tv_boyin);
			tv_boyin_time = (TextView) convertView.findViewById(R.id.tv_boyin_time);
			lv_sections = (ListView) convertView.findViewById(R.id.lv_sections);
			play_status= (TextView) convertView.findViewById(R.id.play_status);
			play=(ImageView)convertView.findViewById(R.id.play);
			iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
			myListAdapter = new MyListAdapter(position);
			lv_sections.setAdapter(myListAdapter);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.lv_sections:
					Log.e("=========", "lv_sections");
					break;
				default:
					break;
			}
		}
	}
}
