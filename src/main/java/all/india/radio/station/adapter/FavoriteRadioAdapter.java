/*
 * Shows favorite radio stations in a RecyclerView, where each row has a play tap, a favorite
 * toggle and an overflow menu for favorite and share actions. onBindViewHolder fills a row and
 * wires three click listeners. Those listeners and the popup's MenuItemClickListener all write the
 * shared selectedRadio field and the per-station string fields before acting, so each handler
 * reads its station again from radios by the bound position. Favorite state is looked up in
 * FavoriteStore by station id, and removing a favorite starts ActivityFavorite again. configStore
 * is set only when a view holder is built, so binding depends on onCreateViewHolder having run
 * first.
 */
package all.india.radio.station.adapter;

import all.india.radio.station.Activity.ActivityFavorite;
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

public class FavoriteRadioAdapter extends RecyclerView.Adapter<FavoriteRadioAdapter.RadioViewHolder> {
    /**
     * Station last bound, tapped or menu-opened; every handler overwrites it, so each one resets
     * it from radios before reading it.
     */
    private ItemRadio selectedRadio;
    private List<ItemRadio> radios;
    private Context context;
    private String radioId;
    private String stationName;
    private String category;
    private String imageUrl;
    private String streamUrl;
    private String imageBaseUrl;
    /**
     * Title of the favorite menu item as last set by showFavoriteMenu; MenuItemClickListener
     * compares it with the set and unset strings to choose between add and remove.
     */
    private CharSequence menuTitle = null;
    private FavoriteStore favoriteStore;
    /**
     * Assigned in RadioViewHolder's constructor and read in onBindViewHolder for the image base
     * link.
     */
    private AppPreferences configStore;

    public FavoriteRadioAdapter(Context context, List<ItemRadio> radios) {
        this.context = context;
        this.radios = radios;
    }

    /**
     * The caller must set selectedRadio first, because the MenuItemClickListener created here
     * captures it at construction; the favorite item's title is adjusted after show() from a store
     * lookup by id.
     */
    private void showFavoriteMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new FavoriteRadioAdapter.MenuItemClickListener());
        popupMenu.show();

        // This store instance is the one the menu listener later uses to add or remove.
        favoriteStore = new FavoriteStore(context);

        stationName = selectedRadio.getRadioName();
        radioId = selectedRadio.getRadioId();

        List<ItemRadio> favorites = favoriteStore.getFavoritesById(radioId);
        // Example: an id with no stored entry gets option_set_favorite, and an id whose first
        // match equals it gets option_unset_favorite; any other result returns early, leaving
        // menuTitle at its earlier value.
        if (favorites.size() == 0)
            popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
        else if (favorites.get(0).getRadioId().equals(radioId))
            popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
        else
            return;
        menuTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    /**
     * Copies name, category, id, image and stream from radios[id] into a new ItemRadio, so the
     * player receives its own object; as a side effect selectedRadio moves to that row, and an
     * out-of-range index throws from List.get.
     */
    public ItemRadio getRadio(int id) {
        ItemRadio radio = new ItemRadio();
        selectedRadio = radios.get(id);

        radio.setRadioName(selectedRadio.getRadioName());
        radio.setCategoryName(selectedRadio.getCategoryName());
        radio.setRadioId(selectedRadio.getRadioId());
        radio.setImageUrl(selectedRadio.getImageUrl());
        radio.setStreamUrl(selectedRadio.getStreamUrl());
        return radio;
    }

    @Override
    public FavoriteRadioAdapter.RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_list_radio, parent, false);
        return new FavoriteRadioAdapter.RadioViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FavoriteRadioAdapter.RadioViewHolder holder, final int position) {
        selectedRadio = radios.get(position);
        holder.titleView.setText(selectedRadio.getRadioName());
        holder.categoryView.setText(selectedRadio.getCategoryName());

        // The logo URL is the configStore base link joined with the station's image path; Picasso
        // shows the launcher icon until the load finishes.
        imageBaseUrl = configStore.getLink2();
        Picasso.get()
                .load(imageBaseUrl + selectedRadio.getImageUrl())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.logoView);

        holder.overflowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read by position because binds of other rows move selectedRadio after this
                // row was bound.
                selectedRadio = radios.get(position);
                showFavoriteMenu(holder.overflowView);
            }
        });

        favoriteStore = new FavoriteStore(context);
        stationName = selectedRadio.getRadioName();
        radioId = selectedRadio.getRadioId();

        // An empty result means not a favorite and gets the outline icon; a first entry with the
        // same id means favorite and gets the filled icon.
        List<ItemRadio> favorites = favoriteStore.getFavoritesById(radioId);
        if (favorites.size() == 0)
            holder.favoriteView.setImageResource(R.drawable.ic_favorite_outline_white);
        else if (favorites.get(0).getRadioId().equals(radioId))
            holder.favoriteView.setImageResource(R.drawable.ic_favorite);

        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies this row's fields, then either adds a new ItemRadio built from them or
                // removes the selected one, updating the icon and showing a toast in each case.
                selectedRadio = radios.get(position);
                stationName = selectedRadio.getRadioName();
                category = selectedRadio.getCategoryName();
                radioId = selectedRadio.getRadioId();
                imageUrl = selectedRadio.getImageUrl();
                streamUrl = selectedRadio.getStreamUrl();

                List<ItemRadio> favorites = favoriteStore.getFavoritesById(radioId);
                if (favorites.size() == 0) {
                    favoriteStore.addFavorite(new ItemRadio(radioId, stationName, category, streamUrl, imageUrl));
                    Toast.makeText(context, context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    holder.favoriteView.setImageResource(R.drawable.ic_favorite);
                } else if (favorites.get(0).getRadioId().equals(radioId)) {
                    favoriteStore.removeFavorite(selectedRadio);
                    Toast.makeText(context, context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    holder.favoriteView.setImageResource(R.drawable.ic_favorite_outline_white);

                    // After a removal, ActivityFavorite is started with FLAG_ACTIVITY_CLEAR_TOP,
                    // which clears activities above it in the task.
                    Intent intent = new Intent(context, ActivityFavorite.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts below require the adapter's context to be an ActivityFavorite; any
                // other context throws ClassCastException on a row tap.
                selectedRadio = radios.get(position);
                String selectedRadioName = selectedRadio.getRadioName();
                // "1" marks that the tapped station was the one already playing
                if (RadioPlayerService.getInstance().isPlaying()) {
                    // Stations are matched by name, not id: tapping the playing station only calls
                    // setPlayState(false), while any other name makes the player initialize with
                    // the tapped station before setPlayState(true).
                    if (selectedRadioName.equals(RadioPlayerService.getInstance().getPlayingStation().getRadioName())) {
                        ((ActivityFavorite) context).setPlayState(false);
                        SelectionState.playingStationTapped = "1";
                    } else {
                        ((ActivityFavorite) context).setPlayState(false);
                        RadioPlayerService.initialize(context, getRadio(position), 3); //play selected radio
                        ((ActivityFavorite) context).setPlayState(true);
                        SelectionState.playingStationTapped = "0";
                    }
                } else {
                    RadioPlayerService.initialize(context, getRadio(position), 3); //play selected radio
                    ((ActivityFavorite) context).setPlayState(true);
                    SelectionState.playingStationTapped = "0";
                }
            }
        });
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, categoryView;
        public ImageView logoView, playView, overflowView, favoriteView;
        public RelativeLayout rowLayout;

        public RadioViewHolder(View view) {
            super(view);
            // Every new holder rebuilds the adapter-wide configStore, which onBindViewHolder then
            // reads.
            configStore = new AppPreferences(context);

            titleView = (TextView) view.findViewById(R.id.row_label);
            categoryView = (TextView) view.findViewById(R.id.row_category);
            logoView = (ImageView) view.findViewById(R.id.row_logo);
            playView = (ImageView) view.findViewById(R.id.row_play);
            overflowView = (ImageView) view.findViewById(R.id.overflow);
            favoriteView = (ImageView) view.findViewById(R.id.img_favorite);
            rowLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        }
    }

    private class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        // The row whose overflow opened this menu; later binds move selectedRadio.
        private final ItemRadio radio = selectedRadio;

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Restores the captured row before copying its fields, since a bind of another row may
            // have moved selectedRadio while the popup was open.
            selectedRadio = radio;
            stationName = selectedRadio.getRadioName();
            category = selectedRadio.getCategoryName();
            radioId = selectedRadio.getRadioId();
            imageUrl = selectedRadio.getImageUrl();
            streamUrl = selectedRadio.getStreamUrl();

            switch (menuItem.getItemId()) {
                case R.id.menu_context_favorite:

                    // The branch follows menuTitle as fixed when the menu opened, not a fresh
                    // store lookup, and it uses the favoriteStore that showFavoriteMenu created.
                    if (menuTitle.equals(context.getString(R.string.option_set_favorite))) {
                        favoriteStore.addFavorite(new ItemRadio(radioId, stationName, category, streamUrl, imageUrl));
                        Toast.makeText(context, context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();

                        return true;
                    } else if (menuTitle.equals(context.getString(R.string.option_unset_favorite))) {
                        favoriteStore.removeFavorite(selectedRadio);
                        Toast.makeText(context, context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(context, ActivityFavorite.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    return true;

                case R.id.menu_context_share:
                    // Sends plain text naming the station plus the app's store page built from its
                    // package name, through an ACTION_SEND intent.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I'm Listening " + stationName
                            + "\n I Would like to share this with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    shareIntent.setType("text/plain");
                    context.startActivity(shareIntent);
                    return true;
                default:
            }
            // Returning false reports the item as not handled by this listener.
            return false;
        }
    }
}
