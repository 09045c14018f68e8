/*
 * Lists the stations of one category in the same row layout as the main station list, with the
 * same three per-row actions: play or stop on row tap, a heart toggle backed by FavoriteStore, and
 * an overflow popup for favorite and share. Playback goes through RadioPlayerService and the
 * hosting ActivityRadioByCategory, and initialize receives the argument 2 here. The handlers share
 * one set of mutable fields that every bind overwrites, so each click reloads its row from the
 * position captured at bind time. showPopupMenu must run after the overflow click sets
 * currentRadio, because the listener it creates snapshots that radio and later reads the menuTitle
 * it leaves behind.
 */
package all.india.radio.station.adapter;

import all.india.radio.station.Activity.ActivityRadioByCategory;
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

public class RadioByCategoryAdapter extends RecyclerView.Adapter<RadioByCategoryAdapter.RadioByCategoryHolder> {

    private List<ItemRadio> radios;

    private String radioId;
    private String name;
    private String category;
    private String streamUrl;
    private String imageUrl;
    private String imageBaseUrl;

    /**
     * Reassigned by binds, clicks, getRadio and the popup listener; it only identifies the current
     * row within one call.
     */
    private ItemRadio currentRadio;
    private FavoriteStore favoritesStore;
    /**
     * Favorite entry title of the most recently opened popup; PopupMenuListener decides add or
     * remove by comparing it with the two option strings.
     */
    private CharSequence menuTitle = null;

    private Context context;
    private AppPreferences config;

    public RadioByCategoryAdapter(Context context, List<ItemRadio> radios) {
        this.context = context;
        this.radios = radios;
    }

    /**
     * Expects currentRadio to be set by the overflow click; creating the listener first fixes
     * which radio the popup acts on.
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
        // Empty result means the station is not saved, so the entry reads as set; a first result
        // with the same id reads as unset.
        List<ItemRadio> list_favorite = favoritesStore.getFavoritesById(radioId);

        if (list_favorite.size() == 0) {
            MenuItem menuFav = popup.getMenu().findItem(R.id.menu_context_favorite);
            menuFav.setTitle(R.string.option_set_favorite);

        } else if (list_favorite.get(0).getRadioId().equals(radioId)) {
            MenuItem menuFav = popup.getMenu().findItem(R.id.menu_context_favorite);
            menuFav.setTitle(R.string.option_unset_favorite);

        } else {
            // A first result with another id leaves the inflated title in place and does not
            // update menuTitle.
            return;
        }

        // Taken from the menu itself, so the listener later compares against exactly the string
        // the user saw.
        menuTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
    }

    @Override
    public RadioByCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_list_radio, parent, false);
        return new RadioByCategoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RadioByCategoryHolder holder, final int position) {

        currentRadio = radios.get(position);
        // Created on every bind; used here only to read the image base.
        config = new AppPreferences(context);

        holder.title.setText(currentRadio.getRadioName());
        holder.categoryLabel.setText(currentRadio.getCategoryName());

        imageBaseUrl = config.getLink2();

        // The image base and the station's image path are concatenated as-is, and the launcher
        // icon stands in until the logo arrives.
        Picasso.get().load(imageBaseUrl+currentRadio.getImageUrl())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.logo);

                holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time, not the shared field, decides which
                        // station the popup is for.
                        currentRadio = radios.get(position);
                        showPopupMenu(holder.overflowButton);
                    }
                });

        // The heart reflects stored state; if the store's first result has another id, the icon
        // keeps whatever the recycled view last showed.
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
                // These fields may hold another row's values after later binds, so all five are
                // refreshed before the store is touched.
                currentRadio = radios.get(position);
                name = currentRadio.getRadioName();
                category = currentRadio.getCategoryName();
                radioId = currentRadio.getRadioId();
                imageUrl = currentRadio.getImageUrl();
                streamUrl = currentRadio.getStreamUrl();

                // Saved state is checked again at the moment of the click, so repeated taps
                // alternate add and remove even if the icon lagged.
                List<ItemRadio> list_favorite = favoritesStore.getFavoritesById(radioId);

                if (list_favorite.size() == 0) {
                    // The store receives a new object built from the refreshed fields, while
                    // removal passes the list's own element.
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
                                        // Compares by station name only; the cast requires
                                        // ActivityRadioByCategory as the hosting context.
                                        if (selectedRadioName.equals(RadioPlayerService.getInstance().getPlayingStation().getRadioName())) {
                        ((ActivityRadioByCategory) context).togglePlayback(false);
                        SelectionState.playingStationTapped = "1";
                    } else {
                        ((ActivityRadioByCategory) context).togglePlayback(false);
                        // The current stream is stopped above before the service is re-initialized
                        // with a copy of the tapped row, then playback restarts.
                        RadioPlayerService.initialize(context, getRadio(position), 2);
                        ((ActivityRadioByCategory) context).togglePlayback(true);
                        SelectionState.playingStationTapped = "0";
                    }
                } else {
                    // With nothing playing, the tapped station is loaded and started directly.
                    RadioPlayerService.initialize(context, getRadio(position), 2);
                    ((ActivityRadioByCategory) context).togglePlayback(true);
                    SelectionState.playingStationTapped = "0";
                }

            }
        });

    }

    /**
     * Copies the row's five fields into a new ItemRadio for the player and also leaves
     * currentRadio pointing at that row.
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
     * One instance per opened popup; radio is frozen at construction, so later binds cannot change
     * which station the menu acts on.
     */
    class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
        private final ItemRadio radio = currentRadio;

        PopupMenuListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // These fields come from the row whose overflow opened this menu, even if other rows
            // were bound since.
            currentRadio = radio;
            name = currentRadio.getRadioName();
            category = currentRadio.getCategoryName();
            radioId = currentRadio.getRadioId();
            imageUrl = currentRadio.getImageUrl();
            streamUrl = currentRadio.getStreamUrl();

            switch (item.getItemId()) {
                case R.id.menu_context_favorite:

                    // Uses the title chosen when the popup opened, not a new lookup, so add or
                    // remove matches what the menu showed.
                    if (menuTitle.equals(context.getString(R.string.option_set_favorite))) {
                        favoritesStore.addFavorite(new ItemRadio(radioId, name, category, streamUrl, imageUrl));
                        Toast.makeText(context, context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    } else if (menuTitle.equals(context.getString(R.string.option_unset_favorite))) {
                        favoritesStore.removeFavorite(currentRadio);
                        Toast.makeText(context, context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    } else {
                        // A title that is neither option consumes the click without changing
                        // anything.
                        return true;
                    }

                    return true;

                case R.id.menu_context_share:
                    // Sends plain text naming the station and a store link built from this app's
                    // package name; the receiving app is chosen by the system.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I'm Listening " + name
                                                + "\n I Would like to share this with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    shareIntent.setType("text/plain");
                    context.startActivity(shareIntent);

                    return true;

                default:
            }
            // Reached only for items other than favorite and share, which stay unhandled.
            return false;
        }
    }

    /**
     * Holds the row's views, found once per inflated layout; playButton is looked up but left as
     * the layout defines it.
     */
    public class RadioByCategoryHolder extends RecyclerView.ViewHolder {
        
        public TextView title;
        public TextView categoryLabel;
        public ImageView logo;
        public ImageView playButton;
        public ImageView overflowButton;
        public ImageView favoriteButton;
        public RelativeLayout container;

        public RadioByCategoryHolder(View view) {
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
