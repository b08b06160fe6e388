/*
 * Lets the user reorder, add, rename and delete stored multireddits, shown as a single-column list
 * backed by a live Realm query sorted by the stored "position" field. Each change runs in a Realm
 * transaction, sets the shared static update flag, refreshes the Realm and redraws the whole list.
 * Dragging a row's handle starts an ItemTouchHelper drag, and each step of the drag writes the new
 * order back at once. The code that renumbers rows relies on stored positions running from 0 to
 * n-1 in list order.
 */
package com.melberel.repost.sort;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.melberel.repost.R;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Utils;
import com.melberel.repost.views.GridRecyclerView;

import hugo.weaving.DebugLog;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class SortMultisActivity extends AppCompatActivity implements OnStartDragListener {

	private InputMethodManager imm;
	private LayoutInflater inflater;
	/**
	 * Opened in onCreate and closed in onDestroy; every transaction on this screen except drags
	 * goes through it.
	 */
	private Realm realm;
	/**
	 * A live result, so after a commit or refresh the indexes match the new order without querying
	 * again.
	 */
	private RealmResults<MultiredditItem> multiredditList;
	private MultiRedditAdapter recyclerAdapter;
	/**
	 * Chooses the direction of the next name sort: false gives A to Z, true gives Z to A.
	 */
	private boolean alphabetical = false;
	private ItemTouchHelper touchHelper;

	@BindView(R.id.list) GridRecyclerView recyclerView;

	@BindColor(R.color.theme_base) int themeColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate and before the layout is inflated, or the
		// views would not use it.
		setTheme(R.style.Theme_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_sort_list);
		// Binding must come after setContentView so that the list view and theme colour can be
		// found.
		ButterKnife.bind(this);

		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		inflater = getLayoutInflater();
		realm = Realm.getDefaultInstance();
		multiredditList = realm.where(MultiredditItem.class).findAllSorted("position", Sort.ASCENDING);

		this.getSupportActionBar().setTitle(R.string.edit_multis_activity);
		setupList();
		setupAdapter(multiredditList);
	}

	private void setupList() {

		recyclerView.setHasFixedSize(true);
		// A span count of 1 makes the grid a plain single-column list.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		recyclerAdapter = null;
	}

	private void setupAdapter(RealmResults<MultiredditItem> items) {

		// With no layout manager the list cannot show items, so no adapter or drag helper is
		// attached.
		if (recyclerView.getLayoutManager() == null) return;

		if (recyclerAdapter == null) {

			recyclerAdapter = new MultiRedditAdapter(this, items);
			recyclerView.setAdapter(recyclerAdapter);
			recyclerView.scheduleLayoutAnimation();

			// The drag callback wraps the adapter, so this must run after the adapter has been
			// created.
			setupDragHelper();
		}
	}

	private void setupDragHelper() {

		touchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(recyclerAdapter));
		touchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

		touchHelper.startDrag(viewHolder);
	}

	void editMultiDisplayName(final int position) {

		// The frontpage entry, matched in any letter case, cannot be edited; the method shows a
		// message and opens no dialog.
		if (multiredditList.get(position).getDisplayName().equalsIgnoreCase("frontpage")) {
			Toast.makeText(SortMultisActivity.this, R.string.edit_frontpage, Toast.LENGTH_LONG).show();
			return;
		}

		View promptsView = inflater.inflate(R.layout.text_input, null);
		TextInputLayout textInputLayout = promptsView.findViewById(R.id.input_float_label);
		final AutoCompleteTextView autoCompleteTextView = promptsView.findViewById(R.id.URL_input);

		textInputLayout.setHint(getResources().getString(R.string.multi_name_hint));
		autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {

			// Pressing Go on the keyboard applies the new name straight away, the same as the Edit
			// button below.
			if (actionId == EditorInfo.IME_ACTION_GO) {

				closeKeyboard();
				String displayName = autoCompleteTextView.getText().toString();

				if (!isMultiAlreadyAdded(displayName)) {

					realm.beginTransaction();
					multiredditList.get(position).setDisplayName(displayName);
					realm.commitTransaction();
					Constants.flag_update_nav_adapter = true;

					realm.refresh();
					recyclerAdapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.alert_multi_exists, Toast.LENGTH_LONG).show();
				}
			}

			// Returning false leaves the Go action to the default handling as well.
			return false;
		});

		openKeyboard();
		autoCompleteTextView.requestFocus();
		autoCompleteTextView.setTextColor(themeColor);
		autoCompleteTextView.setText(multiredditList.get(position).getDisplayName());

		AlertDialog.Builder alertDialogBuilder;

		// Versions before Lollipop get the Holo light dialog theme explicitly.
		if (Utils.getInstance().hasLollipop()) {
			alertDialogBuilder = new AlertDialog.Builder(SortMultisActivity.this);
		}
		else {
			alertDialogBuilder = new AlertDialog.Builder(SortMultisActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		}

		alertDialogBuilder.setView(promptsView)
			.setCancelable(false)
			.setPositiveButton(R.string.edit, (dialog, id) -> {

				closeKeyboard();
				String displayName = autoCompleteTextView.getText().toString();

				if (!isMultiAlreadyAdded(displayName)) {

					realm.beginTransaction();
					multiredditList.get(position).setDisplayName(displayName);
					realm.commitTransaction();
					Constants.flag_update_nav_adapter = true;

					realm.refresh();
					recyclerAdapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(SortMultisActivity.this, R.string.alert_multi_exists, Toast.LENGTH_LONG).show();
				}
			})
			.setNeutralButton(R.string.edit_subs, (dialog, id) -> {

				closeKeyboard();
				// The editor is started from the launcher activity's instance, and it is given the
				// row's current name, not the edited text.
				Intent intent = new Intent(LauncherActivity.getInstance(), EditMultiSubsActivity.class);
				intent.putExtra("multiName", multiredditList.get(position).getDisplayName());
				LauncherActivity.getInstance().startActivity(intent);

				if (!Utils.getInstance().hasLollipop()) {
					LauncherActivity.getInstance().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			})
			.setNegativeButton(R.string.cancel, (dialog, id) -> {

				dialog.dismiss();
				closeKeyboard();
			}).show();
	}

	void removeMultireddit(final int position) {

		// The last remaining multireddit cannot be removed; the list is still refreshed below.
		if (multiredditList.size() > 1) {

			realm.beginTransaction();
			multiredditList.deleteFromRealm(position);

			// The result is live, so after the delete, index position already holds the next row.
			// Each later row is renumbered to its new index, so deleting index 1 of positions
			// 0,1,2,3 leaves 0,1,2.
			for (int i = position; i < multiredditList.size(); i++) {
				multiredditList.get(i).setPosition(i);
			}

			realm.commitTransaction();
		}

		Constants.flag_update_nav_adapter = true;
		realm.refresh();
		recyclerAdapter.notifyDataSetChanged();
	}

	private void addMultireddit() {

		View promptsView = getLayoutInflater().inflate(R.layout.text_input, null);
		TextInputLayout textInputLayout = promptsView.findViewById(R.id.input_float_label);
		final AutoCompleteTextView autoCompleteTextView = promptsView.findViewById(R.id.URL_input);

		textInputLayout.setHint(getResources().getString(R.string.multi_name_hint));
		autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {

			if (actionId == EditorInfo.IME_ACTION_GO) {

				closeKeyboard();
				String displayName = autoCompleteTextView.getText().toString();

				if (!isMultiAlreadyAdded(displayName)) {

					realm.beginTransaction();
					MultiredditItem multiredditItem = new MultiredditItem();
					multiredditItem.setDisplayName(displayName);
					// A new row goes after the highest stored position, for example after 4 it
					// gets 5. An empty list starts at 0.
					multiredditItem.setPosition(!multiredditList.isEmpty() ? multiredditList.max("position").intValue() + 1 : 0);
					realm.copyToRealm(multiredditItem);
					realm.commitTransaction();
					Constants.flag_update_nav_adapter = true;

					realm.refresh();
					recyclerAdapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.alert_multi_exists, Toast.LENGTH_LONG).show();
				}
			}

			return false;
		});

		openKeyboard();
		autoCompleteTextView.requestFocus();
		autoCompleteTextView.setTextColor(themeColor);

		AlertDialog.Builder alertDialogBuilder;

		if (Utils.getInstance().hasLollipop()) {
			alertDialogBuilder = new AlertDialog.Builder(SortMultisActivity.this);
		}
		else {
			alertDialogBuilder = new AlertDialog.Builder(SortMultisActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		}

		alertDialogBuilder.setView(promptsView)
			.setCancelable(false)
			.setPositiveButton(R.string.add, (dialog, id) -> {

				closeKeyboard();
				String displayName = autoCompleteTextView.getText().toString();

				if (!isMultiAlreadyAdded(displayName)) {

					realm.beginTransaction();
					MultiredditItem multiredditItem = new MultiredditItem();
					multiredditItem.setDisplayName(displayName);
					multiredditItem.setPosition(!multiredditList.isEmpty() ? multiredditList.max("position").intValue() + 1 : 0);
					realm.copyToRealm(multiredditItem);
					realm.commitTransaction();
					Constants.flag_update_nav_adapter = true;

					realm.refresh();
					recyclerAdapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(SortMultisActivity.this, R.string.alert_multi_exists, Toast.LENGTH_LONG).show();
				}
			})
			.setNegativeButton(R.string.cancel, (dialog, id) -> {

				dialog.dismiss();
				closeKeyboard();
			}).show();
	}

	@DebugLog
	private boolean isMultiAlreadyAdded(String displayName) {

		// The match ignores case, so "Funny" counts as a duplicate of "funny".
		return realm.where(MultiredditItem.class).equalTo("displayName", displayName, Case.INSENSITIVE).findFirst() != null;
	}

	protected void closeKeyboard() {
		// Both helpers toggle the soft keyboard instead of showing or hiding it outright.
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}

	protected void openKeyboard() {
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.sort_multis, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:

				onBackPressed();
				break;

			case R.id.add:
				addMultireddit();
				break;

			case R.id.sort:

				// Toggles between ascending and descending name order and stores it as the new positions
				multiredditList = multiredditList.sort("displayName");
				// The result is sorted ascending first and then re-sorted descending only when the
				// last sort was ascending. So the first press gives A to Z and the next gives Z to
				// A.
				if (alphabetical) multiredditList = multiredditList.sort("displayName", Sort.DESCENDING);
				alphabetical = !alphabetical;
				realm.beginTransaction();

				// The displayed order is saved as positions 0..n-1, so it stays in place after the
				// list is sorted by position again.
				for (int i = 0; i < multiredditList.size(); i++) {
					multiredditList.get(i).setPosition(i);
				}

				realm.commitTransaction();
				// Sorting by position again makes the list follow the stored order, so later drags
				// and deletes match indexes to positions.
				multiredditList = multiredditList.sort("position");

				Constants.flag_update_nav_adapter = true;
				realm.refresh();
				recyclerAdapter.notifyDataSetChanged();
				break;

		}

		return true;
	}

	@Override
	public void onBackPressed() {

		finish();

		// Only versions before Lollipop get the custom slide-out animation.
		if (!Utils.getInstance().hasLollipop()) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		realm.close();
	}

	class MultiRedditAdapter extends RecyclerView.Adapter<MultiRedditAdapter.ViewHolder> implements ItemTouchHelperAdapter {

		private SortMultisActivity activity;
		/**
		 * The same live result the activity held when the adapter was created. The activity's
		 * later re-sorted result is not passed in.
		 */
		private RealmResults<MultiredditItem> items;

		MultiRedditAdapter(SortMultisActivity activity, RealmResults<MultiredditItem> items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_list_row, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {

			// Tagging the title with its holder lets code that has only the view get back to the
			// row.
			viewHolder.btn_Url.setTag(viewHolder);
			viewHolder.btn_Url.setText(items.get(position).getDisplayName());

			viewHolder.btn_Handle.setOnTouchListener((view, motionEvent) -> {

				// A drag starts as soon as the handle is touched, with no long press. Returning
				// false leaves the touch free for other handling.
				if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
					activity.onStartDrag(viewHolder);
				}

				return false;
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {

			// The stored positions are updated before the list animates the row's move, so each
			// step of a drag is saved right away.
			moveItem(items.get(fromPosition), fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			@BindView(R.id.drag_handle) ImageView btn_Handle;
			@BindView(R.id.row_delete) ImageView btn_Delete;
			@BindView(R.id.row_title) TextView btn_Url;

			public ViewHolder(View itemView) {

				super(itemView);
				ButterKnife.bind(this, itemView);

				btn_Delete.setOnClickListener(this);
				btn_Url.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {

				// The delete icon is the only ImageView given this listener; the drag handle has a
				// touch listener instead.
				if (view instanceof ImageView) {
					// The layout position is the row's place on screen, which matches its index in
					// the list.
					SortMultisActivity.this.removeMultireddit(getLayoutPosition());
				}
				else if (view instanceof TextView) {
					editMultiDisplayName(getLayoutPosition());
				}
			}
		}

		@DebugLog
		private void moveItem(final MultiredditItem item, final int oldPos, final int newPos) {

			final int position = item.getPosition();
			// Uses its own Realm instance, closed at the end, not the activity's instance.
			Realm realmInstance = Realm.getDefaultInstance();

			realmInstance.executeTransaction(realm -> {

				// The moved row must be found by its old position before the shifts, or another
				// row would already carry that number.
				MultiredditItem multiredditItem = realm.where(MultiredditItem.class).equalTo("position", position).findFirst();

				// Moving down from 1 to 3, the rows at 2 and 3 drop to 1 and 2. Moving up from 3
				// to 1, the rows at 1 and 2 rise to 2 and 3. The moved row then takes newPos.
				if (oldPos < newPos) {

					RealmResults<MultiredditItem> subList = realm.where(MultiredditItem.class).greaterThan("position", oldPos).lessThanOrEqualTo("position", newPos).findAll();

					for (int i = 0; i < subList.size(); i++) {
						subList.get(i).setPosition(subList.get(i).getPosition() - 1);
					}
				}
				else {

					RealmResults<MultiredditItem> subList = realm.where(MultiredditItem.class).greaterThanOrEqualTo("position", newPos).lessThan("position", oldPos).findAll();

					for (int i = 0; i < subList.size(); i++) {
						subList.get(i).setPosition(subList.get(i).getPosition() + 1);
					}
				}

				multiredditItem.setPosition(newPos);
			});

			// Refreshing brings the committed order into view before this instance is closed.
			realmInstance.refresh();
			realmInstance.close();
		}
	}
}
