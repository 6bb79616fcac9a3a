package app.bible.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter shows the list of books.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {
    /**
     * Selection is keyed by adapter position, so it follows positions, not books.
     */
    public List<ItemData> books;
    public SparseBooleanArray selectedItems;
    private BookSelectListener listener;

    /**
     * Instantiates a new book list adapter with the specified model data
     * and selection listener.
     *
     * @param modelData contains the data models
     */
    public BookListAdapter(final List<ItemData> modelData, final BookSelectListener listener) {
        // Only the data is checked; the listener is called directly on every click.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        books = modelData;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onBindViewHolder(final BookViewHolder viewHolder, final int position) {
        final ItemData book = books.get(position);


        // valueOf turns a null title into the text "null" instead of failing.
        viewHolder.titleView.setText(String.valueOf(book.title));
        viewHolder.imageView.setImageDrawable(book.background);
        viewHolder.percentView.setText(book.summary);
        viewHolder.completedView.setText(book.label);
        // Rows missing from the selection show as not activated.
        viewHolder.itemView.setActivated(selectedItems.get(position, false));
        viewHolder.itemView.setTag(book.description);


        // A null pinned value leaves the typeface as it is, so a recycled row keeps the style from
        // its previous bind.
        if (book.pinned != null) {

            if (book.pinned) {

                viewHolder.titleView.setTypeface(viewHolder.titleView.getTypeface(), Typeface.BOLD);
            } else {
                viewHolder.titleView.setTypeface(viewHolder.titleView.getTypeface(), Typeface.NORMAL);
            }
        }


        // Replaced on every bind. The position comes from the holder at click time, not from the
        // bind.
        viewHolder.setItemClickListener(new BookViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                listener.onItemSelect(view, position);
            }
        });


    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public BookViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_livro_01, viewGroup, false);
        return new BookViewHolder(view);
    }

    /**
     * Returns the amount of data models.
     *
     * @return the count of data models
     */
    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Replace the item of the recycler view with a new set of items.
     *
     * @param items the new items
     */
    public void replaceBooks(final List<ItemData> items) {
        // Copies into a new list, so later changes to the caller's list do not reach the adapter.
        // A null argument throws.
        books = new ArrayList<>();
        books.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The view holder for each book list item.
     */
    public static final class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        /**
         * The view which displays the book's name.
         */
        public TextView titleView;


        /**
         * The view which displays the book's image.
         */
        public ImageView imageView;

        /**
         * The view which displays the reading percentage.
         */
        public TextView percentView;

        /**
         * The view which displays the completed count.
         */
        public TextView completedView;


        private ItemClickListener clickListener;

        private SharedPreferences prefs;
        int mode;

        /**
         * Instantiates a new view holder with the specified view.
         *
         * @param itemView the item view
         */
        public BookViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_name);
            imageView = itemView.findViewById(R.id.img_name);
            percentView = itemView.findViewById(R.id.porcentagem);
            completedView = itemView.findViewById(R.id.completos);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // "modo" is read once per holder. A change applies only to holders created afterwards.
            prefs = itemView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            mode = prefs.getInt("modo", 0);

            // Modes 1 and 15 use the dark text colours
            if (mode == 1 || mode == 15) {

                titleView.setTextColor(Color.WHITE);
                percentView.setTextColor(Color.WHITE);
                completedView.setTextColor(AppUtils.getThemeColor(itemView.getContext(), R.attr.colorAccent));


            } else {

                // Only the title colour is set here; the other views keep the layout's colours.
                titleView.setTextColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.biblia_texto));
            }


        }





        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The position is looked up when the click happens.
            clickListener.onItemClick(v, getPosition(), false);

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no ordinary click follows. The adapter's
            // listener ignores the flag, so both kinds of press select alike.
            clickListener.onItemClick(v, getPosition(), true);
            return true;
        }

        public interface ItemClickListener {
            void onItemClick(View v, int pos, boolean isLongClick);
        }

    }


    /**
     * Interface defining methods for element clicks.
     */
    public interface BookSelectListener {
        void onItemSelect(View view, int position);
    }
}
