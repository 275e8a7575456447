/*
 * Shows intruder records in a RecyclerView, optionally framed by a header and a rating footer.
 * With showHeader the list has size+2 rows: position 0 is the header (type 0), the last row is the
 * rating row (type 2), and entries sit in between, shifted by one. Without it, every row is an
 * entry (type 1). onBindViewHolder and the item click listener both undo that shift before
 * indexing items. Tapping an entry opens ExpandIntruderActivity with its fields, and the rating
 * row opens the app's store page.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import teltaza.timerlock.secretphotovideolocker.ExpandIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.R;

import java.util.ArrayList;

public class IntruderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    boolean showHeader;
    /**
     * The caller's list is stored, not copied, and is indexed by adapter position minus one while
     * showHeader is set.
     */
    private ArrayList<IntruderEntry> items;

    public IntruderAdapter(Context context, ArrayList<IntruderEntry> items, boolean showHeader) {
        this.items = items;
        this.context = context;
        this.showHeader = showHeader;
    }

    private boolean isFooterPosition(int position) {
        // Only meaningful with showHeader: 3 entries give rows 0 to 4, with the footer at 4.
        return position == items.size()+1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Header and footer come and go together, adding two rows only when showHeader is set.
        if (showHeader)
            return items.size() + 2;
        else return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without the header flag no footer row exists either, so every position is an entry.
        if (!showHeader) return 1;
        if (isHeaderPosition(position))
            return 0;
        else if (isFooterPosition(position))
            return 2;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // viewType values match getItemViewType: 0 is the header, 2 is the rating row, and
        // anything else is an entry.
        if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.intruder_header, viewGroup, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.intruder_rate_item, viewGroup, false);
            return new RateViewHolder(v);
        }
        //otherwise
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.intr_rawitem, viewGroup, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            // the header has nothing to bind
        } else if (viewHolder instanceof RateViewHolder) {
            final RateViewHolder rateViewHolder = (RateViewHolder) viewHolder;
            // New listeners are set on every bind; both open the same store page.
            rateViewHolder.rateButton.setOnClickListener(new RateButtonListener());
            rateViewHolder.rateLayout.setOnClickListener(new RateLayoutListener());
        } else if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            TextView title = holder.titleView;
            TextView time = holder.timeView;
            ImageView thumb = holder.thumbView;

            // Position 1 maps to entry 0 when the header occupies row 0.
            IntruderEntry entry = items.get(showHeader ? position - 1 : position);
            title.setText("This guy is trying to break in your " + entry.appName + " security. we catch him.");
            time.setText(entry.time);

            // The thumbnail loads through Glide with the adapter's context, center-cropped.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(entry.path)
                    .centerCrop();
            requestBuilder.into(thumb);
        }
    }

    /**
     * Drops both the header and the rating row, so each entry's position shifts down by one;
     * notifyDataSetChanged rebinds all rows.
     */
    public void hideHeader() {
        showHeader = false;
        notifyDataSetChanged();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    class RateViewHolder extends RecyclerView.ViewHolder {

        Button rateButton;
        View rateLayout;

        public RateViewHolder(View view) {
            super(view);
            rateButton = view.findViewById(R.id.button1);
            rateLayout = view.findViewById(R.id.llRate);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        TextView titleView;
        TextView timeView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            timeView = (TextView) view.findViewById(R.id.tvTime);
            thumbView = (ImageView) view.findViewById(R.id.imageView);
            // The listener is attached once per holder and reads the holder's current position at
            // tap time, so recycling needs no rebinding.
            view.setOnClickListener(new ItemClickListener());
        }

        class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Get the position of the item that was clicked.
                int pos = getAdapterPosition();
                // Same shift as onBindViewHolder: with the header shown, adapter position 2 is
                // entry 1.
                if (showHeader)
                    --pos;

                IntruderEntry entry = items.get(pos);

                Intent i = new Intent(context, ExpandIntruderActivity.class);
                i.putExtra("path", entry.path);
                i.putExtra("time", entry.time);
                i.putExtra("appName", entry.appName);
                // pos here is the index into items, not the adapter position.
                i.putExtra("pos", pos);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    class RateButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Opens the store listing for this app's package in whatever handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    class RateLayoutListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Behaves exactly like RateButtonListener, so tapping anywhere on the rating row has
            // the same effect.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
