/*
 * Binds ItemData rows into a RecyclerView, each showing a title and a checkbox. Ticking the
 * checkbox stores a boolean under the item's code in the "Options" SharedPreferences. Tapping the
 * row opens a reading screen chosen from the plan label, the item's endPosition and the row index.
 * Each bind attaches a fresh callback that captures the bound item, and DayHolder forwards the
 * row's clicks to it.
 */
package app.bible.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;

import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayHolder> {
	public List<ItemData> items;
	public Context context;
	/**
	 * Read at bind to mark a row activated; this class never writes it, so rows stay unactivated
	 * unless a caller sets positions.
	 */
	public SparseBooleanArray selectedItems;
	private SharedPreferences prefs2;
	private SharedPreferences.Editor prefs2Editor;
	public interface DayMarker{}
	public DayAdapter(List<ItemData> modelData, Context context, DayMarker listener) {
		super();
		// Fails at construction rather than later in getItemCount, which dereferences items.
		if (modelData == null) {
			throw new IllegalArgumentException("modelData must not be null");
		}
		this.items = modelData;
		this.context = context;
		selectedItems = new SparseBooleanArray();

		BackupManager bm = new BackupManager(this.context);
		// The same "Options" store that PlanCardAdapter reads for its menu choice, so keys written
		// here share that namespace.
		prefs2 = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);

		// One editor is kept and reused for every checkbox click in every row.
		prefs2Editor = prefs2.edit();
	}

	@Override
	public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dias, parent, false);
		return new DayHolder( itemView);
	}

	@Override
	public void onBindViewHolder(DayHolder holder, int position) {
		final ItemData item = items.get(position);
		holder.title.setText(String.valueOf(item.title));
		// The checkbox shows item.pinned. Clicks write prefs but leave item.pinned unchanged, so a
		// rebind shows the old value until the caller reloads the items.
		holder.checkBox.setChecked(item.pinned);
		// This tag becomes the preference key on click, so item.code must be non-null. Reading it
		// at click time makes a recycled holder write under the item it currently shows.
		holder.checkBox.setTag(item.code);
		holder.itemView.setActivated(selectedItems.get(position, false));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (holder.checkBox.isChecked()){
					prefs2Editor.putBoolean(holder.checkBox.getTag().toString(), true);
				}else{
					prefs2Editor.putBoolean(holder.checkBox.getTag().toString(), false);
				}

				// commit writes synchronously on the calling thread before returning.
				prefs2Editor.commit();

			}
		});

		// Replaced on each bind, so the captured item always matches this holder's data, while pos
		// is the holder position reported at click time.
		holder.setListener(new DayHolder.ClickListener() {
			@Override
			public void onItemClick(View v, int pos, boolean isLongClick) {
				// For labels isDevPlan accepts, row 0 opens DevPlanoTextoActivity with index 0.
				// Later rows open NewPlanoTexto with the index lowered by one, so tapping row 3
				// sends 2. Every launch passes the label, endPosition as the tab, the index, and
				// item.order as the total.
				if(AppUtils.isDevPlan(item.label)){
					if (pos==0){
						Intent dayMessageIntent = new Intent(context, DevPlanoTextoActivity.class);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.label);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, item.endPosition);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, pos);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, item.order);
						// Starts the target screen without a transition animation.
						dayMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						context.startActivity(dayMessageIntent);
					}else{
						Intent dayMessageIntent = new Intent(context, NewPlanoTexto.class);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.label);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, item.endPosition);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, pos-1);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, item.order);
						dayMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						context.startActivity(dayMessageIntent);
					}
				}else{
					// Type-B plans take the same row-0 split only when endPosition is 0; otherwise
					// they go on to the weekly check and then the default launch.
					if(AppUtils.isPlanTypeB(item.label) && item.endPosition==0){
						if (pos==0){
							Intent dayMessageIntent = new Intent(context, DevPlanoTextoActivity.class);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.label);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, item.endPosition);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, pos);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, item.order);
							dayMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(dayMessageIntent);
						}else{
							Intent dayMessageIntent = new Intent(context, NewPlanoTexto.class);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.label);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, item.endPosition);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, pos-1);
							dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, item.order);
							dayMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(dayMessageIntent);
						}
					}else{
						// Plano semanal
						if(AppUtils.isWeeklyPlan(item.label)) {
							// days that start a week
							if(item.endPosition==0 || item.endPosition==7 || item.endPosition==14 || item.endPosition==21 || item.endPosition==28 || item.endPosition==35 || item.endPosition==42 || item.endPosition==49
								|| item.endPosition==56 || item.endPosition==63 || item.endPosition==70 || item.endPosition==77 || item.endPosition==84) {
								// Reached only for weekly plans whose endPosition is a multiple of
								// 7 from 0 to 84. With endPosition 14, row 0 goes to
								// DevPlanoTextoActivity, while endPosition 15 or 91 skips this
								// block.
								if (pos==0){
									Intent dayMessageIntent = new Intent(context, DevPlanoTextoActivity.class);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.label);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, item.endPosition);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, pos);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, item.order);
									dayMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									context.startActivity(dayMessageIntent);
								}else{
									Intent dayMessageIntent = new Intent(context, NewPlanoTexto.class);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.label);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, item.endPosition);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, pos-1);
									dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, item.order);
									dayMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									context.startActivity(dayMessageIntent);
								}
								// Stops here so the default launch below does not open a second
								// screen.
								return;
							}
						}

						// Default path: NewPlanoTexto with the row index unshifted, so row 0 sends
						// 0.
						Intent dayMessageIntent = new Intent(context, NewPlanoTexto.class);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.label);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, item.endPosition);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, pos);
						dayMessageIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, item.order);
						dayMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						context.startActivity(dayMessageIntent);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Routes both taps and long presses on the whole row to the listener set by onBindViewHolder,
	 * flagging which kind occurred.
	 */
	public static final class DayHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {

		public TextView title;
		public CheckBox checkBox;
		private ClickListener listener;

		public DayHolder(View itemView) {
			super(itemView);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
			title = (TextView) itemView.findViewById(R.id.textViewBook);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		public interface ClickListener{
			public void onItemClick(View v, int pos, boolean isLongClick);
		}

		public void setListener(ClickListener listner){
			this.listener = listner;
		}

		@Override
		public void onClick(View v) {
			listener.onItemClick(v, getPosition(),false);
		}

		@Override
		public boolean onLongClick(View v) {
			listener.onItemClick(v, getPosition(),true);
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	}
}
