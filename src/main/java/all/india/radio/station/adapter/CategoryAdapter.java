/*
 * Shows categories as rows with a name and a remote logo, and opens ActivityRadioByCategory when a
 * row is tapped. onCreateViewHolder inflates each row, and the holder constructor also creates the
 * adapter-wide AppPreferences. onBindViewHolder reads the image base from it, so it relies on a
 * holder existing before any bind, which RecyclerView's create-then-bind order provides. The
 * chosen category is handed on only through SelectionState's static fields.
 */
package all.india.radio.station.adapter;

import all.india.radio.station.Activity.ActivityRadioByCategory;
import all.india.radio.station.Model.ItemCategory;
import all.india.radio.station.R;
import all.india.radio.station.common.SelectionState;
import all.india.radio.station.util.AppPreferences;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder>{
    
    private List<ItemCategory> categories;
    /**
     * Overwritten on every bind and every click, so it holds whichever row was touched last, not a
     * lasting selection.
     */
    ItemCategory selectedCategory;
    private String imageBaseUrl;
    int viewType=1;

    private Context context;
    private AppPreferences config;
    
    public CategoryAdapter(Context context, List<ItemCategory> categories) {
        this.context = context;
        this.categories = categories;
    }
    
    @Override
    public int getItemCount() {
        return categories.size();
    }
    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new CategoryHolder(view);
    }
    
    @Override

    public void onBindViewHolder(CategoryHolder holder, final int position) {
        selectedCategory = categories.get(position);
        holder.title.setText(selectedCategory.getCategoryName());

        // The logo URL is the stored base plus the category's relative image name by plain
        // concatenation, e.g. base B and image news.png give Bnews.png, so the base must carry its
        // own trailing separator; the launcher icon shows until the load finishes.
        imageBaseUrl = config.getLink2();
        Picasso.get().load(imageBaseUrl+selectedCategory.getCategoryImage())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.logo);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloads the row from the position captured at bind time, because
                // selectedCategory may have been replaced by later binds.
                selectedCategory = categories.get(position);
                SelectionState.selectedCategoryId = selectedCategory.getCategoryId();
                SelectionState.selectedCategoryName = selectedCategory.getCategoryName();
                                
                // The intent carries no extras, so the selection reaches the next screen only
                // through the two SelectionState assignments above, which must run before the
                // activity starts.
                Intent in = new Intent(context, ActivityRadioByCategory.class);
                context.startActivity(in);
            }
        });
    }
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView logo;
        public ImageView playButton;
        public RelativeLayout container;
        
        public CategoryHolder(View view) {
            super(view);
            // Each new holder replaces the shared config, so the first bind depends on at least
            // one holder having been built.
            config = new AppPreferences(context);
            title = (TextView) view.findViewById(R.id.row_label);
            logo = (ImageView) view.findViewById(R.id.row_logo);
            playButton = (ImageView) view.findViewById(R.id.row_play);
            // Category rows never show the play icon.
            playButton.setVisibility(View.GONE);
            container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        }
    }
}
