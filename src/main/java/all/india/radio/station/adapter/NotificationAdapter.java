/*
 * Shows notification entries in a RecyclerView, reading them from HistoryModel objects through
 * their date-time and notification getters. onCreateViewHolder inflates custom_notification, and
 * NotificationViewHolder caches its two TextViews. onBindViewHolder fills them for the given
 * position. The row count is the size of the list passed to the constructor.
 */
package all.india.radio.station.adapter;

import all.india.radio.station.Model.HistoryModel;
import all.india.radio.station.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private List<HistoryModel> notificationList;
    Context context;

    public NotificationAdapter(Context context, List<HistoryModel> notificationList) {
        this.notificationList = notificationList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_notification, parent, false);

        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.NotificationViewHolder holder, int position) {
        holder.dateTimeView.setText(notificationList.get(position).getDateTime());
        holder.notificationView.setText(notificationList.get(position).getNotification());

        // LinkMovementMethod lets link spans in the notification text respond to taps; it is set
        // again on each bind, together with the text.
        holder.notificationView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView dateTimeView, notificationView;


        /**
         * Finds the date-time and message views once per holder.
         */
        public NotificationViewHolder(View view) {
            super(view);
            dateTimeView = (TextView) view.findViewById(R.id.txtdatetime);
            notificationView = (TextView) view.findViewById(R.id.txtnotification);
        }
    }
}
