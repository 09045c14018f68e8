/*
 * Shows a list of other apps as logo images in a RecyclerView, one row per MoreAppModel in the
 * list given to the constructor. onCreateViewHolder inflates custom_more_app, and
 * MoreAppViewHolder caches the row's views. onBindViewHolder has Picasso load the model at that
 * position's logo into the row image. The row count equals the list size.
 */
package all.india.radio.station.adapter;

import all.india.radio.station.Model.MoreAppModel;
import all.india.radio.station.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MoreAppViewHolder> {
    private List<MoreAppModel> moreAppList;
    Context context;

    public MoreAppAdapter(Context context, List<MoreAppModel> moreApps) {
        this.moreAppList = moreApps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return moreAppList.size();
    }

    @Override
    public MoreAppAdapter.MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_more_app, parent, false);

        return new MoreAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MoreAppAdapter.MoreAppViewHolder holder, int position) {
        // The logo value is passed straight to Picasso, which loads it away from the main thread
        // and then sets it on the holder's image view.
        Picasso.get()
                .load(moreAppList.get(position).getLogo())
                .into(holder.moreImageView);

    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder {
        public TextView adTextView;
        public ImageView moreImageView;
        public RelativeLayout moreLayout;


        /**
         * Looks up the text, image and container views once per holder.
         */
        public MoreAppViewHolder(View view) {
            super(view);
            adTextView = (TextView) view.findViewById(R.id.adstxt);
            moreImageView = (ImageView) view.findViewById(R.id.imgmore);
            moreLayout = (RelativeLayout) view.findViewById(R.id.relmore);
        }
    }
}
