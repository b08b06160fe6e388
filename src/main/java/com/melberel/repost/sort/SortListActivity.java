package com.melberel.repost.sort;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melberel.repost.R;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

/**
 * Screen for reordering, adding, deleting and sorting a list of subreddits, laid out like
 * SortMultisActivity; a subclass says where its rows are stored and how their order is kept.
 * Every change sets Constants.flag_update_nav_adapter so the drawer rebuilds on return.
 */
public abstract class SortListActivity<T> extends AppCompatActivity implements OnStartDragListener, ItemTouchHelperAdapter {

    /**
     * Opened in onCreate and closed in onDestroy; subclasses query it in getItems.
     */
    protected Realm realm;
    /**
     * The rows as last loaded; the adapter reads rows and count from it, and each write reloads
     * it.
     */
    private List<T> items;
    private RecyclerView.Adapter<RowHolder> adapter;
    private ItemTouchHelper touchHelper;
    /**
     * Whether the last sort press gave A-Z, so the next press reverses it.
     */
    private boolean alphabetical = false;

    /** The stored rows, in their order. */
    abstract List<T> getItems();

    abstract String getDisplayName(T item);

    /** Stores this order of the rows; runs inside a transaction. */
    abstract void storeOrder(List<T> order);

    /** Deletes the row at this index; runs inside a transaction. */
    abstract void deleteItem(int position);

    /** Adds a row of this name after the others; runs inside a transaction. */
    abstract void addItem(String displayName);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView to apply to the inflated
        // layout.
        setTheme(R.style.Theme_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sort_list);

        // Opened before getItems, which subclasses run against this Realm.
        realm = Realm.getDefaultInstance();
        items = getItems();
        adapter = new RecyclerView.Adapter<RowHolder>() {

            @Override
            public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RowHolder(getLayoutInflater().inflate(R.layout.sort_list_row, parent, false));
            }

            @Override
            public void onBindViewHolder(RowHolder holder, int position) {
                holder.title.setText(getDisplayName(items.get(position)));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // A grid with one column lays the rows out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(this));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Runs this write in a transaction and reloads the rows.
     */
    private void change(Runnable write) {

        // Every write goes through here, so each runs in one transaction and sets the drawer flag.
        realm.executeTransaction(realm -> write.run());
        // Reloaded after the write, so items matches the stored order before the adapter is
        // notified.
        items = getItems();
        Constants.flag_update_nav_adapter = true;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Works on a copy: taking the row out and putting it back, e.g. from 0 to 2 in [a,b,c],
        // gives [b,c,a].
        List<T> order = new ArrayList<>(items);
        order.add(toPosition, order.remove(fromPosition));
        change(() -> storeOrder(order));
        // Notified after the write, so rebound rows already read the new order.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    private void delete(int position) {

        change(() -> {
            deleteItem(position);
            // Closes the gap so positions stay 0..n-1.
            storeOrder(new ArrayList<>(getItems()));
        });
        // Notified after the reload, so the count the adapter sees is already one less.
        adapter.notifyItemRemoved(position);
    }

    /**
     * Adds the subreddit named by this input at the end; an empty name adds nothing and a name
     * already in the list, in any letter case, is refused with a toast.
     */
    private void add(String input) {

        String displayName = TextUtils.getInstance().parseDisplayName(input);
        if (displayName.isEmpty()) return;

        // Checks the loaded rows, so names added earlier on this screen count as well.
        for (T item : items) {
            if (getDisplayName(item).equalsIgnoreCase(displayName)) {
                Toast.makeText(this, R.string.alert_sub_exists, Toast.LENGTH_LONG).show();
                return;
            }
        }

        change(() -> addItem(displayName));
        // The new row is last, so its index is the reloaded size minus one.
        adapter.notifyItemInserted(items.size() - 1);
    }

    private void showAddDialog() {

        View promptsView = getLayoutInflater().inflate(R.layout.text_input, null);
        EditText editText = promptsView.findViewById(R.id.URL_input);
        editText.setTextColor(ContextCompat.getColor(this, R.color.theme_base));

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(promptsView)
            .setPositiveButton(R.string.add, (d, id) -> add(editText.getText().toString()))
            .setNegativeButton(R.string.cancel, null)
            .create();

        // The keyboard's GO action adds like the button and closes the dialog.
        editText.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_GO) {
                add(editText.getText().toString());
                dialog.dismiss();
            }

            // Returning false leaves the action unconsumed, so the editor still handles it too.
            return false;
        });

        // Opens the keyboard with the dialog so typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.sort_multis, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.add) {
            showAddDialog();
        }
        else if (item.getItemId() == R.id.sort) {

            List<T> order = new ArrayList<>(items);
            Collections.sort(order, (a, b) -> getDisplayName(a).compareToIgnoreCase(getDisplayName(b)));
            // The first press gives A-Z, every second press Z-A; either is stored as the positions.
            if (alphabetical) Collections.reverse(order);
            alphabetical = !alphabetical;

            change(() -> storeOrder(order));
            // Every position may change, so the whole list is rebound.
            adapter.notifyDataSetChanged();
        }

        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Closed after super.onDestroy; the Realm opened in onCreate is not used after this.
        realm.close();
    }

    class RowHolder extends RecyclerView.ViewHolder {

        final TextView title;

        RowHolder(View row) {

            super(row);
            title = row.findViewById(R.id.row_title);
            // The layout position is the row as drawn at the moment of the tap.
            row.findViewById(R.id.row_delete).setOnClickListener(v -> delete(getLayoutPosition()));

            // Pressing the handle starts a drag at once, with no long press.
            row.findViewById(R.id.drag_handle).setOnTouchListener((v, event) -> {

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onStartDrag(this);
                }

                // Returning false lets the touch reach the view as usual; the drag has already
                // started.
                return false;
            });
        }
    }
}
