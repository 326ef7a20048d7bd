/*
 * Feeds the downloaded sections of one book into a list, showing each section's number, title and
 * size. It also provides a long-click handler that deletes a section's download after
 * confirmation. setData keeps a reference to the caller's list rather than copying it, so a
 * deletion here also shrinks the list the details screen indexes. The delete handler maps list
 * positions to data indexes by subtracting 2, the same offset the details screen uses for taps.
 * Changing one offset without the other would make the two handlers act on different sections.
 */
package com.garveto.jinyong.activity.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.download.dao.DownloadInfo;

import java.util.List;

public class DownloadSectionAdapter extends BaseAdapter{
    private Context context;
    private DownloadManager manager;
    private List<DownloadSectionShow> downloadSectionShows;
    public DownloadSectionAdapter(Context context){
        this.context=context;
        // The manager is obtained once at construction and used only for deletions.
        manager = DownloadService.getDownloadManager(context);
    }
    public void setData(List<DownloadSectionShow> downloadSectionShows){
        this.downloadSectionShows=downloadSectionShows;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Before setData runs, or with a null list, no rows are shown.
        return downloadSectionShows==null?0:downloadSectionShows.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadSectionShows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_download_section,parent, false);
            holder=new ViewHolder(convertView,position);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // Sizes go through StringHelper.format2MiB. Titles use the same zero-padded form as the
        // download manager, e.g. section 12 titled X shows 第12章  X.
        holder.tv_section_filesize.setText(StringHelper.format2MiB(downloadSectionShows.get(position).getFilesize()));
        holder.tv_section_titile.setText(String.format("第%02d章  %s",downloadSectionShows.get(position).getSectionNumber(),
                downloadSectionShows.get(position).getSectionTitle()));
        return convertView;
    }
    private class ViewHolder{
        private TextView tv_section_titile;
        private TextView tv_section_filesize;
        public ViewHolder(View convertView,int position) {
            tv_section_titile=(TextView)convertView.findViewById(R.id.tv_section_titile);
            tv_section_filesize=(TextView)convertView.findViewById(R.id.tv_section_filesize);
        }
    }
    public AdapterView.OnItemLongClickListener getRemovelistner(){
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialogUtil.showDialog(context, context.getString(R.string.label_delete),context.getString(R.string.dialog_confirm_delete_section), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is taken when the user confirms, using the position captured
                        // at long-click time; long-clicking list position 2 targets the first
                        // section.
                        int sectionId=downloadSectionShows.get(position-2).getSectionId();
                        DownloadInfo downloadInfo= DownloadInfoHelper.getSectionFinshInfo(context,sectionId);
                        // Only a section with a record from getSectionFinshInfo is removed; with
                        // no record, the row stays.
                        if(downloadInfo!=null){
                            manager.removeBookTask(downloadInfo.getUrl());
                            downloadSectionShows.remove(position-2);
                            notifyDataSetChanged();
                        }
                    }
                },null);
                // Returning true consumes the long click, so the list's item-click handler does
                // not also fire.
                return true;
            }
        };
    }
}
