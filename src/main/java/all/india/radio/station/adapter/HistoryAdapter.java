/*
 * Lists history records in a RecyclerView, one row per HistoryModel in the list given to the
 * constructor. onCreateViewHolder inflates custom_historylist, and HistoryViewHolder looks up its
 * six TextViews once. onBindViewHolder then copies method, date, name, contact, status and amount
 * from the model at that position into them. The row count is the list size, so an empty list
 * shows no rows.
 */
package all.india.radio.station.adapter;

import all.india.radio.station.Model.HistoryModel;
import all.india.radio.station.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * The list is kept as the reference passed in; the row count and every bound value are read
     * from it directly.
     */
    private List<HistoryModel> historyList;
    Context context;

    public HistoryAdapter(Context context, List<HistoryModel> historyItems) {
        this.historyList = historyItems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_historylist, parent, false);

        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryViewHolder holder, int position) {
        // Every bind sets all six fields, so a recycled holder keeps no text from the row it
        // showed before.
        holder.methodView.setText(historyList.get(position).getMethod());
        holder.dateView.setText(historyList.get(position).getDate());
        holder.nameView.setText(historyList.get(position).getName());
        holder.contactView.setText(historyList.get(position).getContact());
        holder.statusView.setText(historyList.get(position).getStatus());
        holder.amountView.setText(historyList.get(position).getAmount());

    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, contactView, statusView, amountView, methodView, dateView;

        /**
         * Resolves the views once per holder, so binds don't repeat the findViewById lookups.
         */
        public HistoryViewHolder(View view) {
            super(view);
            methodView = (TextView) view.findViewById(R.id.method);
            dateView = (TextView) view.findViewById(R.id.date);
            nameView = (TextView) view.findViewById(R.id.name);
            contactView = (TextView) view.findViewById(R.id.contact);
            statusView = (TextView) view.findViewById(R.id.status);
            amountView = (TextView) view.findViewById(R.id.amount);
        }
    }
}
