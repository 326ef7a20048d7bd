/*
 * Lists today's programmes and marks each one as live, finished or upcoming by comparing its start
 * and end times with a time passed to setToday. Each row also has a nested list of up to four
 * sections. Tapping a section first passes the NotShakeUtils click throttle, then fetches the
 * network time through TimeHelper.getNetTime. The callback opens PlayerActivity5 in live mode if
 * the holder's programme is airing, or WorthListeningActivity in mode 0. The play icon is visible
 * only on live rows and also opens PlayerActivity5 in live mode.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.discovery.WorthListeningActivity;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.SchedulesTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.NotShakeUtils;

import java.util.List;

public class DiscoveryGridViewTodayLiveAdapter extends BaseAdapter {
	/**
	 * 数据集
	 */
	private List<ProgramsTo> programsBeens;
	private Context context;
	/**
	 * Milliseconds compared against TimeHelper.timeToMillis results. It is fixed when setToday is
	 * called, so row statuses change only when setToday runs again.
	 */
	private long time;
	/**
	 * 模式：0 时最多显示两条，非直播时段点击进入精品听书页
	 */
	private int mode;
	private MyApplication application;

	public DiscoveryGridViewTodayLiveAdapter(Context context, int mode, MyApplication application) {
		this.context = context;
		this.mode = mode;
		this.application = application;
	}

	/**
	 * Rows are redrawn against the new time and list on the next layout pass.
	 */
	public void setToday(List<ProgramsTo> programsTos, long time) {
		this.programsBeens = programsTos;
		this.time = time;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int listSize = 0;
		if (mode == 0) {
			// In mode 0, five programmes give 2 rows, one gives 1, and a null list gives 0.
			listSize = programsBeens != null ? (programsBeens.size() >= 2 ? 2 : programsBeens.size()) : 0;
		} else {
			listSize = programsBeens != null ? programsBeens.size() : 0;
		}
		return listSize;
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_worthlistening2, parent, false);
			holder = new ViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//获得并设置今日听书点播开始的时间点点播的时间
		holder.tv_bookname.setText(programsBeens.get(position).getBook().getTitle());
		holder.tv_boyin.setText(programsBeens.get(position).getBook().getRecorder());
		// As with the title, substring(10) keeps everything after the first ten characters of each
		// time string.
		holder.tv_boyin_time.setText(programsBeens.get(position).getStart().substring(10) + "--" + programsBeens.get(position).getEnd().substring(10));
		long startTime = TimeHelper.timeToMillis(programsBeens.get(position).getStart());
		long endtTime = TimeHelper.timeToMillis(programsBeens.get(position).getEnd());
		// Both comparisons are strict, so a time exactly equal to the start or the end falls to
		// the last branch and shows the upcoming label.
		if (startTime < time && endtTime > time) {
			holder.play.setVisibility(View.VISIBLE);
			// Each branch sets the visibility of both the play icon and play_status, so a recycled
			// row drops its previous status.
			holder.tv_boyin_time.setTextColor(Color.rgb(237, 130, 111));
			holder.play_status.setVisibility(View.GONE);
		} else if (endtTime < time) {
			holder.play.setVisibility(View.GONE);
			holder.play_status.setTextColor(Color.GRAY);
			holder.play_status.setText(R.string.lable_finish);
			holder.play_status.setVisibility(View.VISIBLE);
		} else {
			holder.play.setVisibility(View.GONE);
			holder.play_status.setTextColor(Color.rgb(237, 130, 111));
			holder.play_status.setText(R.string.label_foreshow);
			holder.play_status.setVisibility(View.VISIBLE);
		}
		ImageLoaderUtils.display(context, holder.iv_book, programsBeens.get(position).getBook().getCover());
		// The holder's section adapter is rebuilt for the position the row now shows.
		holder.po = position;
		// MyListAdapter is an inner class of ViewHolder, so it must be created through a holder
		// instance.
		holder.myListAdapter = holder.new MyListAdapter(position);
		holder.lv_sections.setAdapter(holder.myListAdapter);
		// The holder handles section clicks itself and reads po, which was updated just above, to
		// decide where to go.
		holder.lv_sections.setOnItemClickListener(holder);
		holder.play.setOnClickListener(new MyOnclickListener());
		ImageLoaderUtils.display(context, holder.iv_book, programsBeens.get(position).getBook().getCover());
		return convertView;
	}

	class ViewHolder implements AdapterView.OnItemClickListener {
		private TextView tv_bookname, play_status;
		private TextView tv_boyin;
		private TextView tv_boyin_time;
		private ListView lv_sections;
		private ImageView iv_book;
		private MyListAdapter myListAdapter;
		private ImageView play;
		/**
		 * Position this holder currently shows. onItemClick reads the programme at this index, not
		 * the clicked section's position.
		 */
		private int po;

		/**
		 * The adapter built here is not attached; getView builds a fresh one and attaches it on
		 * every bind, including the first.
		 */
		public ViewHolder(View convertView, int position) {
			myListAdapter = new MyListAdapter(position);
			po = position;
			tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			play_status = (TextView) convertView.findViewById(R.id.play_status);
			tv_boyin = (TextView) convertView.findViewById(R.id.tv_boyin);
			tv_boyin_time = (TextView) convertView.findViewById(R.id.tv_boyin_time);
			lv_sections = (ListView) convertView.findViewById(R.id.lv_sections);
			iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
			play = (ImageView) convertView.findViewById(R.id.play);
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks that the throttle rejects are dropped with no feedback.
			if (!NotShakeUtils.isNotFastClick()) {
				return;
			}
			// The live check uses network time fetched at click time, not the time field, so the
			// outcome can differ from the status the row shows.
			TimeHelper.getNetTime(new GetNetTimeCallBack() {
				@Override
				public void setTime(long curentTime) {
					Intent intent = new Intent();
					long startTime = TimeHelper.timeToMillis(programsBeens.get(po).getStart());
					long endtTime = TimeHelper.timeToMillis(programsBeens.get(po).getEnd());
					if (startTime < curentTime && endtTime > curentTime) {
						intent.setClass(context, PlayerActivity5.class);
						intent.putExtra("action", "live");
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing PlayerActivity5 in the task
						// to the front and finishes the activities above it, instead of stacking a
						// second copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					} else if (mode == 0) {
						intent.setClass(context, WorthListeningActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}

		class MyListAdapter extends BaseAdapter {
			private List<SchedulesTo> schedulesBeen;
			private int parentPosition;

			public MyListAdapter(int position) {
				this.schedulesBeen = programsBeens.get(position).getSchedules();
				this.parentPosition = position;
			}

			@Override
			public int getCount() {
				// Like the outer list, this caps sections at four per programme, with zero for a
				// null schedule list.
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
				// The chapter number is padded to two digits by %02d, for example 3 becomes 03.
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
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The intent sets no flags, unlike the section-click path, so it always starts the
			// player on top of the current task.
			Intent intent = new Intent(context, PlayerActivity5.class);
			intent.putExtra("action", "live");
			context.startActivity(intent);
		}
	}

	/**
	 * Same intent as MyOnclickListener, with FLAG_ACTIVITY_CLEAR_TOP added.
	 */
	private class MyOnclickListener2 implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PlayerActivity5.class);
			intent.putExtra("action", "live");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
}
