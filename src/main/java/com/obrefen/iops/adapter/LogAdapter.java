/*
 * Renders a chat-style log of Remarks, using one of three row layouts per entry: the current
 * user's messages, other people's messages, and system notices about created requests.
 * getItemViewType picks the layout by comparing each entry's PIC id with the logged-in user's
 * contact id and by checking the object type. getViewTypeCount tells the list there are three
 * kinds, so each recycled row matches its layout. getView fills the matching holder, and
 * shouldShowName and shouldShowDate compare each entry with the one before it, so consecutive
 * messages from one sender or one day are grouped. Images come either from a hosted path loaded
 * with Glide or from Base64 data decoded in place.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.RequestLogActivity;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.List;

public class LogAdapter extends ArrayAdapter<Remarks> {

    public List<Remarks> items = null;

    /**
     * View type ids must stay within 0 to getViewTypeCount() minus one, because ListView uses them
     * to index its recycled-row pools.
     */
    public static final int TYPE_TEXT_ME = 0;
    public static final int TYPE_TEXT_OTHERS = 1;
    public static final int TYPE_TEXT_REQUEST = 2;

    /**
     * Taken from the application singleton when the adapter is built.
     */
    JobManager jobManager;
    public static final String HTTP = "http://";

    public LogAdapter(Context context, List<Remarks> items) {
        super(context, R.layout.row_log_text_me, items);
        this.items = items;
        this.jobManager = iOPS.getInstance().getJobManager();
    }

    @Override
    public Remarks getItem(int i) {
        // Returns null for a null or empty list or any index outside 0 to size minus one, instead
        // of throwing.
        return items != null && items.size() > 0 && i >= 0 && i < items.size() ? items.get(i) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's PIC id and the current user's contact must both be non-null here; the match
        // ignores case, so "ABC" and "abc" count as the same sender.
        String id = items.get(position).getPicId();
        boolean isMe = id.equalsIgnoreCase(User.getUser().getContact().getId());

        // Entries with an object type are rendered as request notices when they refer to a request
        if(items.get(position).getObject_type() != null && !items.get(position).getObject_type().isEmpty()){
            // The object type "Request", in any letter case, selects the request notice layout.
            if(items.get(position).getObject_type().equalsIgnoreCase("Request")) {
                return TYPE_TEXT_REQUEST;
            }
            // Any other object type is shown as a message, like an entry without one.
            return isMe ? TYPE_TEXT_ME : TYPE_TEXT_OTHERS;
        }

        return isMe ? TYPE_TEXT_ME : TYPE_TEXT_OTHERS;
    }

    /**
     * True for the first row, for a row after one without an action date, or when this row's
     * calendar day (dd-MM-yyyy) differs from the previous row's. For example, entries at 09:00 and
     * 17:00 on the same day give false for the second one. This row's action date must parse as
     * long.
     */
    public boolean shouldShowDate(int position){
        boolean shouldShowDate = true;

        if(position >= 1 && !TextUtils.isEmpty(items.get(position - 1).getActionDate())){
            String currentDate = Function.convertMilliSecondToAnyFormat(Long.valueOf(items.get(position).getActionDate()), "dd-MM-yyyy");
            String dateBefore = Function.convertMilliSecondToAnyFormat(Long.valueOf(items.get(position - 1).getActionDate()), "dd-MM-yyyy");

            shouldShowDate = !dateBefore.equalsIgnoreCase(currentDate);
        }

        return shouldShowDate;
    }

    /**
     * True for the first row or when this row's PIC id differs, ignoring case, from the previous
     * row's; for example three messages in a row from one sender give true, false, false. Each PIC
     * id in the compared pair must be non-null.
     */
    public boolean shouldShowName(int position){
        boolean shouldShowName = true;

        if(position >= 1){
            String id = items.get(position).getPicId();
            String idBefore = items.get(position - 1).getPicId();

            shouldShowName = !id.equalsIgnoreCase(idBefore);
        }

        return shouldShowName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Remarks item = items.get(position);

        if(item != null){
            // The inflater is fetched on each call but only used when no recycled row is given.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LogTextViewHolder logTextViewHolder = null;
            // ListView recycles rows per view type, so a non-null convertView here always came
            // from the same layout and the tag cast below matches it.
            switch (getItemViewType(position)) {
                case TYPE_TEXT_ME:
                    if(row == null){
                        row = inflater.inflate(R.layout.row_log_text_me, null);
                        logTextViewHolder = new LogTextViewHolder();
                        logTextViewHolder.tvRowIssue = (TextView) row.findViewById(R.id.tvRowIssue);
                        logTextViewHolder.tvRowMessage = (TextView) row.findViewById(R.id.tvRowMessage);
                        logTextViewHolder.tvRowPICName = (TextView) row.findViewById(R.id.tvRowPICName);
                        logTextViewHolder.tvRowTime = (TextView) row.findViewById(R.id.tvRowTime);
                        logTextViewHolder.tvRowDate = (TextView) row.findViewById(R.id.tvRowDate);
                        logTextViewHolder.layoutMessage = (LinearLayout) row.findViewById(R.id.layoutMessage);
                        logTextViewHolder.ivRowImage = (ImageView) row.findViewById(R.id.ivRowImage);

                        row.setTag(logTextViewHolder);
                    } else{
                        logTextViewHolder = (LogTextViewHolder) row.getTag();
                    }

                    // Each optional field is set and made VISIBLE or GONE on every bind, because a
                    // recycled row may have shown a different entry.
                    if(!TextUtils.isEmpty(item.getType())){
                        logTextViewHolder.tvRowIssue.setText(item.getType());
                        logTextViewHolder.tvRowIssue.setVisibility(TextView.VISIBLE);
                    } else{
                        logTextViewHolder.tvRowIssue.setVisibility(TextView.GONE);
                    }

                    if(!TextUtils.isEmpty(item.getRemarks())){
                        logTextViewHolder.tvRowMessage.setText(item.getRemarks());
                        logTextViewHolder.tvRowMessage.setVisibility(TextView.VISIBLE);
                    } else{
                        logTextViewHolder.tvRowMessage.setVisibility(TextView.GONE);
                    }

                    if(!TextUtils.isEmpty(item.getImage())){
                        // Images starting with the hosted-image prefix are treated as a host path:
                        // Glide loads them with a placeholder and caches the source on disk.
                        // Anything else is taken as Base64 image data and decoded on this thread.
                        if(item.getImage().startsWith("media-host.example")){
                            String urlImage = HTTP + "www." + item.getImage();

                            Glide.with(this.getContext())
                                    .load(urlImage)
                                    .placeholder(R.drawable.cross_blank_)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(logTextViewHolder.ivRowImage);
                        } else{
                            logTextViewHolder.ivRowImage.setImageBitmap(Function.decodeBase64(item.getImage()));
                        }

                        logTextViewHolder.ivRowImage.setVisibility(ImageView.VISIBLE);
                    } else{
                        logTextViewHolder.ivRowImage.setVisibility(ImageView.GONE);
                    }

                    // The listener is replaced on each bind and captures this item, so tapping a
                    // recycled row opens this entry's image. It reads getImage without a null
                    // check, so the image must be non-null when tapped.
                    logTextViewHolder.ivRowImage.setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(View view) {
                            if(item.getImage().startsWith("media-host.example")){
                                String urlImage = HTTP + "www." + item.getImage();
                                Function.showImageDialog(getContext(), urlImage);
                            } else{
                                Function.showImageDialog(getContext(), item.getImage());
                            }
                        }
                    });

                    // The name shows only when the PIC has a non-empty name and the previous row
                    // came from a different sender.
                    if(item.getPIC() != null){
                        if(!TextUtils.isEmpty(item.getPIC().getName()) && shouldShowName(position)){
                            logTextViewHolder.tvRowPICName.setText(item.getPIC().getName());
                            logTextViewHolder.tvRowPICName.setVisibility(TextView.VISIBLE);
                        } else{
                            logTextViewHolder.tvRowPICName.setVisibility(TextView.GONE);
                        }
                    } else{
                        logTextViewHolder.tvRowPICName.setVisibility(TextView.GONE);
                    }

                    // The action date is a millisecond string. The time always shows when the
                    // string is present, while the day header shows only when shouldShowDate
                    // starts a new day.
                    if(!TextUtils.isEmpty(item.getActionDate())){
                        logTextViewHolder.tvRowTime.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(item.getActionDate()), "kk:mm"));

                        if(shouldShowDate(position)){
                            logTextViewHolder.tvRowDate.setVisibility(TextView.VISIBLE);
                            // When a new day begins, the sender's name is forced visible even if
                            // shouldShowName hid it. For example, one sender's last message on one
                            // day and first message on the next both show the name.
                            if(item.getPIC() != null){
                                logTextViewHolder.tvRowPICName.setText(item.getPIC().getName());
                                logTextViewHolder.tvRowPICName.setVisibility(TextView.VISIBLE);
                            }
                            // The day header text comes from Function.getTimeAgo on the same
                            // millisecond value.
                            logTextViewHolder.tvRowDate.setText(Function.getTimeAgo(Long.valueOf(item.getActionDate())));
                        } else{
                            logTextViewHolder.tvRowDate.setVisibility(TextView.GONE);
                        }
                    } else{
                        logTextViewHolder.tvRowDate.setVisibility(TextView.GONE);
                    }

                    logTextViewHolder.layoutMessage.getWidth();
                    break;

                case TYPE_TEXT_OTHERS:
                    // Same binding steps as the current-user case, but inflated from the
                    // other-sender layout.
                    if(row == null){
                        row = inflater.inflate(R.layout.row_log_text_others, null);
                        logTextViewHolder = new LogTextViewHolder();
                        logTextViewHolder.tvRowIssue = (TextView) row.findViewById(R.id.tvRowIssue);
                        logTextViewHolder.tvRowMessage = (TextView) row.findViewById(R.id.tvRowMessage);
                        logTextViewHolder.tvRowPICName = (TextView) row.findViewById(R.id.tvRowPICName);
                        logTextViewHolder.tvRowTime = (TextView) row.findViewById(R.id.tvRowTime);
                        logTextViewHolder.tvRowDate = (TextView) row.findViewById(R.id.tvRowDate);
                        logTextViewHolder.layoutMessage = (LinearLayout) row.findViewById(R.id.layoutMessage);
                        logTextViewHolder.ivRowImage = (ImageView) row.findViewById(R.id.ivRowImage);

                        row.setTag(logTextViewHolder);
                    } else{
                        logTextViewHolder = (LogTextViewHolder) row.getTag();
                    }

                    if(!TextUtils.isEmpty(item.getType())){
                        logTextViewHolder.tvRowIssue.setText(item.getType());
                        logTextViewHolder.tvRowIssue.setVisibility(TextView.VISIBLE);
                    } else{
                        logTextViewHolder.tvRowIssue.setVisibility(TextView.GONE);
                    }

                    if(!TextUtils.isEmpty(item.getRemarks())){
                        logTextViewHolder.tvRowMessage.setText(item.getRemarks());
                        logTextViewHolder.tvRowMessage.setVisibility(TextView.VISIBLE);
                    } else{
                        logTextViewHolder.tvRowMessage.setVisibility(TextView.GONE);
                    }

                    if(!TextUtils.isEmpty(item.getImage())){

                        if(item.getImage().startsWith("media-host.example")){
                            String urlImage = HTTP + "www." + item.getImage();

                            Glide.with(this.getContext())
                                    .load(urlImage)
                                    .placeholder(R.drawable.cross_blank_)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(logTextViewHolder.ivRowImage);
                        } else{
                            logTextViewHolder.ivRowImage.setImageBitmap(Function.decodeBase64(item.getImage()));
                        }

                        logTextViewHolder.ivRowImage.setVisibility(ImageView.VISIBLE);
                    } else{
                        logTextViewHolder.ivRowImage.setVisibility(ImageView.GONE);
                    }

                    logTextViewHolder.ivRowImage.setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(View view) {
                            if(item.getImage().startsWith("media-host.example")){
                                String urlImage = HTTP + "www." + item.getImage();
                                Function.showImageDialog(getContext(), urlImage);
                            } else{
                                Function.showImageDialog(getContext(), item.getImage());
                            }
                        }
                    });

                    if(item.getPIC() != null){
                        if(!TextUtils.isEmpty(item.getPIC().getName()) && shouldShowName(position)){
                            logTextViewHolder.tvRowPICName.setText(item.getPIC().getName());
                            logTextViewHolder.tvRowPICName.setVisibility(TextView.VISIBLE);
                        } else{
                            logTextViewHolder.tvRowPICName.setVisibility(TextView.GONE);
                        }
                    } else{
                        logTextViewHolder.tvRowPICName.setVisibility(TextView.GONE);
                    }

                    if(!TextUtils.isEmpty(item.getActionDate())){
                        logTextViewHolder.tvRowTime.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(item.getActionDate()), "kk:mm"));

                        if(shouldShowDate(position)){
                            logTextViewHolder.tvRowDate.setVisibility(TextView.VISIBLE);
                            if(item.getPIC() != null){
                                logTextViewHolder.tvRowPICName.setText(item.getPIC().getName());
                                logTextViewHolder.tvRowPICName.setVisibility(TextView.VISIBLE);
                            }
                            logTextViewHolder.tvRowDate.setText(Function.getTimeAgo(Long.valueOf(item.getActionDate())));
                        } else{
                            logTextViewHolder.tvRowDate.setVisibility(TextView.GONE);
                        }
                    } else{
                        logTextViewHolder.tvRowDate.setVisibility(TextView.GONE);
                    }
                    break;

                case TYPE_TEXT_REQUEST:
                    // Request notices use a smaller layout that fills only the message container,
                    // time and text, so the holder's other views stay null for these rows.
                    if(row == null){
                        row = inflater.inflate(R.layout.row_log_request, null);
                        logTextViewHolder = new LogTextViewHolder();
                        logTextViewHolder.layoutMessage = (LinearLayout) row.findViewById(R.id.layoutMessage);
                        logTextViewHolder.tvRowTime = (TextView) row.findViewById(R.id.tvRowTime);
                        logTextViewHolder.tvRowMessage = (TextView) row.findViewById(R.id.tvRowMessage);

                        row.setTag(logTextViewHolder);
                    } else{
                        logTextViewHolder = (LogTextViewHolder) row.getTag();
                    }

                    // Set on every bind, so a recycled row shows and opens this entry's request.
                    if(!TextUtils.isEmpty(item.getRemarks())){
                        // The notice text uses the object id, while the click handler below sends
                        // the value from getRequestId.
                        logTextViewHolder.tvRowMessage.setText(("System Generated Message: Request " + item.getObject_id() + " is created"));
                    } else{
                        logTextViewHolder.tvRowMessage.setText("");
                    }

                    // The whole message area is clickable; the Intent uses the tapped view's own
                    // context and passes the request id under the "requestId" extra.
                    logTextViewHolder.layoutMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), RequestLogActivity.class);
                            intent.putExtra("requestId", item.getRequestId());
                            v.getContext().startActivity(intent);
                        }
                    });

                    if(!TextUtils.isEmpty(item.getActionDate())){
                        logTextViewHolder.tvRowTime.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(item.getActionDate()), "kk:mm"));
                    } else{
                        logTextViewHolder.tvRowTime.setText("");
                    }

                    break;
            }
        }

        // A null entry skips all binding and returns convertView as it was given.
        return row;
    }

    /**
     * Shared by all three layouts; the request layout fills only layoutMessage, tvRowTime and
     * tvRowMessage.
     */
    private class LogTextViewHolder{
        LinearLayout layoutMessage;

        TextView tvRowIssue;
        TextView tvRowMessage;
        TextView tvRowTime;
        TextView tvRowDate;
        TextView tvRowPICName;

        ImageView ivRowImage;
    }

    private class LogDateViewHolder{
        TextView tvDate;
    }
}
