/*
 * Binds radio stations to rows showing name, category and logo, and wires three actions per row.
 * Tapping the row starts or stops playback through RadioPlayerService and MainActivity, the heart
 * button toggles the station in FavoriteStore, and the overflow button opens a popup to favorite
 * or share. Each bind and each click overwrites one shared set of fields (currentRadio, name,
 * radioId and others), so click handlers reload their row from the captured position first. The
 * popup path relies on order: the overflow click sets currentRadio, then showPopupMenu builds a
 * PopupMenuListener that snapshots it and sets the menuTitle that listener later reads.
 */
package all.india.radio.station.adapter;

import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Model.ItemRadio;
import all.india.radio.station.R;
import all.india.radio.station.Utils.FavoriteStore;
import all.india.radio.station.Utils.RadioPlayerService;
import all.india.radio.station.common.SelectionState;
import all.india.radio.station.util.AppPreferences;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioHolder> {

    private List<ItemRadio> radios;

    private String radioId;
    private String name;
    private String category;
        private String streamUrl;
    private String imageUrl;
    private String imageBaseUrl;

    /**
     * Scratch slot for the row being handled; binds, clicks, getRadio and the popup listener all
     * reassign it, so it only names the current row within a single call.
     */
    private ItemRadio currentRadio;
    private FavoriteStore favoritesStore;
    /**
     * Title of the popup's favorite entry as set by the latest showPopupMenu; PopupMenuListener
     * compares it with the two option strings to choose between add and remove.
     */
    private CharSequence menuTitle = null;

    private Context context;
    private AppPreferences config;

    public RadioAdapter(Context context, List<ItemRadio> radios) {
        this.context = context;
        this.radios = radios;
    }

    /**
     * Builds and shows the overflow menu for currentRadio, which the caller must already have set;
     * the listener is constructed before any lookup, so it captures that radio.
     */
    private void showPopupMenu(View anchorView) {
        PopupMenu popup = new PopupMenu(context, anchorView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenuListener());
        popup.show();

        // label the favorite entry by whether this radio is already saved
        favoritesStore = new FavoriteStore(context);
        name = currentRadio.getRadioName();
        radioId = currentRadio.getRadioId();
        // Looked up by id: an empty list means not saved, and a first match with the same id means
        // saved, so the entry is titled with the opposite action.
        List<ItemRadio> list_favorite = favoritesStore.getFavoritesById(radioId);

        if (list_favorite.size() == 0) {
            MenuItem menuFav = popup.getMenu().findItem(R.id.menu_context_favorite);
            menuFav.setTitle(R.string.option_set_favorite);

        } else if (list_favorite.get(0).getRadioId().equals(radioId)) {
            MenuItem menuFav = popup.getMenu().findItem(R.id.menu_context_favorite);
            menuFav.setTitle(R.string.option_unset_favorite);

        } else {
            // When the store returns a row with a different id, the entry keeps its inflated title
            // and menuTitle keeps its previous value.
            return;
        }

        // Read back from the menu so the listener compares against the resolved text, e.g. the
        // option_unset_favorite string when the radio is already saved.
        menuTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
    }

    @Override
    public RadioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_list_radio, parent, false);
        return new RadioHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RadioHolder holder, final int position) {
        
        // A new AppPreferences is made on every bind; it only supplies the image base prefix here.
        config = new AppPreferences(context);

        currentRadio = radios.get(position);

        holder.title.setText(currentRadio.getRadioName());
        holder.categoryLabel.setText(currentRadio.getCategoryName());

        imageBaseUrl = config.getLink2();

        // The logo URL is the base prefix joined directly to the station's relative image path,
        // with the launcher icon as placeholder.
        Picasso.get().load(imageBaseUrl+currentRadio.getImageUrl())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.logo);

        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time; reloading from it points the popup at this
                // row rather than at the last row bound.
                currentRadio = radios.get(position);
                showPopupMenu(holder.overflowButton);
            }
        });

        // Sets the heart icon from stored state; when the store's first result has another id,
        // neither branch runs and the icon stays as the recycled view had it.
        favoritesStore = new FavoriteStore(context);
        name = currentRadio.getRadioName();
        radioId = currentRadio.getRadioId();
        List<ItemRadio> list_favorite = favoritesStore.getFavoritesById(radioId);

        if (list_favorite.size() == 0) {
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_outline_white);

        } else if (list_favorite.get(0).getRadioId().equals(radioId)) {
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite);

        }

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five fields are reloaded because a later bind may have overwritten them;
                // together they make up the ItemRadio saved on add.
                currentRadio = radios.get(position);
                name = currentRadio.getRadioName();
                category = currentRadio.getCategoryName();
                radioId = currentRadio.getRadioId();
                imageUrl = currentRadio.getImageUrl();
                streamUrl = currentRadio.getStreamUrl();

                // The store is queried again at click time, so the toggle follows saved state
                // rather than the icon; it uses whichever FavoriteStore instance the latest bind
                // or popup assigned.
                List<ItemRadio> list_favorite = favoritesStore.getFavoritesById(radioId);

                if (list_favorite.size() == 0) {
                    // Adding saves a new ItemRadio built from the five fields, while removing
                    // passes the list's own element to the store.
                    favoritesStore.addFavorite(new ItemRadio(radioId, name, category, streamUrl, imageUrl));
                    Toast.makeText(context, context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    holder.favoriteButton.setImageResource(R.drawable.ic_favorite);

                } else if (list_favorite.get(0).getRadioId().equals(radioId)) {
                    favoritesStore.removeFavorite(currentRadio);
                    Toast.makeText(context, context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    holder.favoriteButton.setImageResource(R.drawable.ic_favorite_outline_white);

                } else {
                    return;
                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                currentRadio = radios.get(position);
                String selectedRadioName = currentRadio.getRadioName();
                
                // "1" when the tapped station is the one already playing, else "0"
                if (RadioPlayerService.getInstance().isPlaying()) {
                                        // Stations are matched by name, not id. A match pauses
                                        // through the hosting activity, which must be a
                                        // MainActivity or the cast throws ClassCastException.
                                        if (selectedRadioName.equals(RadioPlayerService.getInstance().getPlayingStation().getRadioName())) {
                        ((MainActivity) context).togglePlayback(false);
                        SelectionState.playingStationTapped = "1";
                    } else {
                                                ((MainActivity) context).togglePlayback(false);
                        RadioPlayerService.initialize(context, getRadio(position), 1);
                        ((MainActivity) context).togglePlayback(true);
                        SelectionState.playingStationTapped = "0";
                    }
                } else {
                    // Nothing is playing, so the service is initialized with this row and playback
                    // starts at once.
                    RadioPlayerService.initialize(context, getRadio(position), 1);
                    ((MainActivity) context).togglePlayback(true);
                    SelectionState.playingStationTapped = "0";
                }

            }
        });

    }

    /**
     * Returns a new ItemRadio with the row's name, category, id, image and stream, so the service
     * receives a separate object rather than the list element; it also reassigns currentRadio as a
     * side effect.
     */
    public ItemRadio getRadio(int position) {
        ItemRadio radio = new ItemRadio();

        currentRadio = radios.get(position);
        radio.setRadioName(currentRadio.getRadioName());
        radio.setCategoryName(currentRadio.getCategoryName());
        radio.setRadioId(currentRadio.getRadioId());
        radio.setImageUrl(currentRadio.getImageUrl());
        radio.setStreamUrl(currentRadio.getStreamUrl());

        return radio;
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    /**
     * Handles one popup's clicks. Its radio field is fixed when showPopupMenu constructs it, right
     * after the overflow click set currentRadio.
     */
    class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
        private final ItemRadio radio = currentRadio;

        PopupMenuListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // These values come from the row whose overflow button opened this menu, even if other
            // rows were bound since.
            currentRadio = radio;
            name = currentRadio.getRadioName();
            category = currentRadio.getCategoryName();
            radioId = currentRadio.getRadioId();
            imageUrl = currentRadio.getImageUrl();
            streamUrl = currentRadio.getStreamUrl();

            switch (item.getItemId()) {
                case R.id.menu_context_favorite:

                    // The action comes from menuTitle as set when the popup opened, not from a
                    // fresh store lookup, so it reflects the saved state at open time.
                    if (menuTitle.equals(context.getString(R.string.option_set_favorite))) {
                        favoritesStore.addFavorite(new ItemRadio(radioId, name, category, streamUrl, imageUrl));
                        Toast.makeText(context, context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    } else if (menuTitle.equals(context.getString(R.string.option_unset_favorite))) {
                        favoritesStore.removeFavorite(currentRadio);
                        Toast.makeText(context, context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    } else {
                        // The title matched neither option, so the click is consumed and nothing
                        // changes.
                        return true;
                    }

                    return true;

                case R.id.menu_context_share:
                    // Shares plain text naming the station plus a store link built from this app's
                    // package name; the system chooses the receiving app.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I'm Listening " + name
                                                + "\n I Would like to share this with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    shareIntent.setType("text/plain");
                    context.startActivity(shareIntent);

                    return true;

                default:
            }
            // Items other than favorite and share are reported as not handled.
            return false;
        }
    }

    /**
     * Caches the row's views once per inflated layout; playButton is looked up, but this adapter
     * never changes it.
     */
    public class RadioHolder extends RecyclerView.ViewHolder {
        
        public TextView title;
        public TextView categoryLabel;
        public ImageView logo;
        public ImageView playButton;
        public ImageView overflowButton;
        public ImageView favoriteButton;
        public RelativeLayout container;

        public RadioHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.row_label);
            categoryLabel = (TextView) view.findViewById(R.id.row_category);
            logo = (ImageView) view.findViewById(R.id.row_logo);
            playButton = (ImageView) view.findViewById(R.id.row_play);
            overflowButton = (ImageView) view.findViewById(R.id.overflow);
            favoriteButton = (ImageView) view.findViewById(R.id.img_favorite);
            container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        }
    }
}
