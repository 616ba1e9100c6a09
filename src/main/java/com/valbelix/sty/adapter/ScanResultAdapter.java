/*
 * Turns each ScanResultItem into a card. getItemViewType groups types into four holder kinds that
 * all inflate item_result_card, and onBindViewHolder first resets the optional parts of the
 * recycled card, then fills title, text, size, bar and up to two buttons from the item's type and
 * data. A button whose string is 0 stays hidden; the others report their action with the holder's
 * current position, and a tap on the card reports its type. The first threat card may also carry a
 * heading, counted from the whole list at each bind.
 */
package com.valbelix.sty.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

import java.util.List;
import java.util.Map;

import net.rendador.PermissionUtils;
import net.rendador.ScanResultItem;
import net.rendador.ThreatItem;

/**
 * The cards of the scan result screen, one per ScanResultItem. A tap on a card reports its type;
 * the card buttons report the primary or secondary action with the card's position.
 */
public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.CardViewHolder> {

    /**
     * Both listeners must be set before the list can be tapped: the click handlers call them
     * without a null check.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, String type);
    }

    public interface OnItemActionListener {
        void onPrimaryAction(String type, int pos);

        void onSecondaryAction(String type, int pos);
    }

    /**
     * Only these four view types exist; any type not matched in getItemViewType, including
     * applock, usage and trojan cards, gets VIEW_CARD.
     */
    private static final int VIEW_CARD = 0;
    private static final int VIEW_PROGRESS = 1;
    private static final int VIEW_VULNERABILITY = 2;
    private static final int VIEW_PRIVACY = 3;

    private final Context context;
    /**
     * Kept as given, not copied, so updatePrivacy changes the caller's item objects too.
     */
    private final List<ScanResultItem> items;
    /**
     * Chooses only the wording of the privacy card's action line.
     */
    private final AppEntity.ProcessType processType;
    // Whether the first threat card carries the heading with the number of threat cards.
    private boolean headerShown = true;
    private OnItemClickListener itemClickListener;
    private OnItemActionListener itemActionListener;

    public ScanResultAdapter(Context context, List<ScanResultItem> items, AppEntity.ProcessType processType) {
        this.context = context;
        this.items = items;
        this.processType = processType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public ScanResultItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Puts the current privacy findings into the card at index and binds it again.
     */
    public void updatePrivacy(Map<String, ThreatItem> virusItems, int index) {
        // index must be valid; notifyItemChanged rebinds just that card, whose text then counts
        // the new map's entries.
        items.get(index).setData(virusItems);
        notifyItemChanged(index);
    }

    /**
     * The heading is counted again on each bind; this only says whether it shows.
     */
    public void refreshHeader(boolean shown) {
        // Notifies nothing: visible cards change only when they are bound again, so the caller
        // must notify as needed.
        headerShown = shown;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item needs a non-null type, since equals is called on it here and in
        // onBindViewHolder.
        String type = items.get(position).getType();
        if (type.equals(Constant.ResultType.GARBAGE) || type.equals(Constant.ResultType.BROWSING)
                || type.equals(Constant.ResultType.SEARCH)) {
            return VIEW_PROGRESS;
        } else if (type.equals(Constant.ResultType.VULNERABILITY)) {
            return VIEW_VULNERABILITY;
        } else if (type.equals(Constant.ResultType.PRIVACY)) {
            return VIEW_PRIVACY;
        }
        return VIEW_CARD;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder subclasses add nothing to CardViewHolder; separate view types keep
        // RecyclerView from recycling one kind of card as another.
        View view = LayoutInflater.from(context).inflate(R.layout.item_result_card, parent, false);
        switch (viewType) {
            case VIEW_PROGRESS:
                return new ProgressViewHolder(view);
            case VIEW_VULNERABILITY:
                return new VulnerabilityViewHolder(view);
            case VIEW_PRIVACY:
                return new PrivacyViewHolder(view);
            default:
                return new CardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        ScanResultItem item = items.get(position);
        final String type = item.getType();
        // Holders are reused, so anything an earlier card turned on is reset first; without this a
        // garbage card's size or a threat heading could show on a card that never sets it.
        holder.headerText.setVisibility(View.GONE);
        holder.sizeText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.progressBar.setProgress(0);
        holder.descText.setText("");
        // Zero means no button; bindButton hides it.
        int primary = 0;
        int secondary = 0;

        if (type.equals(Constant.ResultType.APPLOCK_ONE)) {
            holder.bindTexts(R.string.result_applock_one_title, R.string.result_applock_one_desc);
            primary = R.string.result_applock_one_action;
        } else if (type.equals(Constant.ResultType.APPLOCK_TWO)) {
            holder.bindTexts(R.string.result_applock_two_title, R.string.result_applock_two_desc);
            primary = R.string.result_allow;
            secondary = R.string.result_ignore;
        } else if (type.equals(Constant.ResultType.USEAGE)) {
            holder.bindTexts(R.string.result_usage_title, R.string.result_usage_desc);
            primary = R.string.result_allow;
            secondary = R.string.result_ignore;
        } else if (type.equals(Constant.ResultType.PROTECTION)) {
            holder.bindTexts(R.string.result_protection_title, R.string.result_protection_desc);
            primary = R.string.result_protection_action;
        } else if (type.equals(Constant.ResultType.TROJAN) || type.equals(Constant.ResultType.TROJAN_FILE)) {
            // Each type's data has a fixed class: ThreatItem for both trojan types, a Map for
            // PRIVACY, a List for BROWSING and SEARCH, a Long for GARBAGE and a String for
            // CLIPBOARD; any other class throws ClassCastException here or below.
            ThreatItem threat = (ThreatItem) item.getData();
            holder.titleText.setText(threat.getName());
            // An app threat shows its package with two buttons, a file threat its path with one.
            if (type.equals(Constant.ResultType.TROJAN)) {
                holder.descText.setText(threat.getPackageName());
                primary = R.string.result_trojan_action;
                secondary = R.string.result_ignore;
            } else {
                holder.descText.setText(threat.getPath());
                primary = R.string.result_trojan_file_action;
            }
            // For items garbage, trojan, trojan_file, privacy, firstThreatPosition is 1 and
            // countThreats is 2, so only the card at position 1 shows the heading, with 2. Both
            // scan the whole list on every threat bind.
            if (headerShown && position == firstThreatPosition()) {
                holder.headerText.setText(context.getString(R.string.result_threat_header, countThreats()));
                holder.headerText.setVisibility(View.VISIBLE);
            }
        } else if (type.equals(Constant.ResultType.VULNERABILITY)) {
            holder.bindTexts(R.string.result_vulnerability_title, R.string.result_vulnerability_desc);
            holder.progressBar.setVisibility(View.VISIBLE);
            primary = R.string.result_vulnerability_action;
        } else if (type.equals(Constant.ResultType.PRIVACY)) {
            Map<?, ?> found = (Map<?, ?>) item.getData();
            holder.titleText.setText(R.string.result_privacy_title);
            // The process button ignores the findings of a security scan and removes those of a deep
            // scan.
            int action = processType == AppEntity.ProcessType.SECURITY_SCAN ? R.string.result_privacy_ignore : R.string.result_privacy_clean;
            // The text is the finding count, then a new line, then the action string; an empty map
            // still shows the card, with 0.
            holder.descText.setText(context.getString(R.string.result_privacy_desc, found.size()) + "\n" + context.getString(action));
        } else if (type.equals(Constant.ResultType.BROWSING) || type.equals(Constant.ResultType.SEARCH)) {
            holder.titleText.setText(type.equals(Constant.ResultType.BROWSING) ? R.string.result_browsing_title : R.string.result_search_title);
            // The count is the list's size: 12 records give result_records formatted with 12.
            holder.sizeText.setText(context.getString(R.string.result_records, ((List<?>) item.getData()).size()));
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (type.equals(Constant.ResultType.GARBAGE)) {
            holder.titleText.setText(R.string.result_garbage_title);
            // The Long is unboxed for formatSize, so null data throws here.
            holder.sizeText.setText(PermissionUtils.formatSize((Long) item.getData()));
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (type.equals(Constant.ResultType.CLIPBOARD)) {
            holder.titleText.setText(R.string.result_clipboard_title);
            holder.descText.setText((String) item.getData());
        } else if (type.equals(Constant.ResultType.VIRUS)) {
            holder.bindTexts(R.string.result_virus_title, R.string.result_virus_desc);
        } else if (type.equals(Constant.ResultType.PERMISSION)) {
            holder.bindTexts(R.string.result_permission_title, R.string.result_permission_desc);
        }

        // Both buttons go through bindButton on every bind, so each is either shown with a fresh
        // listener or hidden.
        bindButton(holder.primaryButton, primary, holder, type, true);
        bindButton(holder.secondaryButton, secondary, holder, type, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is the one captured at this bind, not looked up again at tap time.
                itemClickListener.onItemClick(v, type);
            }
        });
    }

    private void bindButton(Button button, int textRes, final CardViewHolder holder, final String type, final boolean primary) {
        // A hidden button keeps whatever listener it had; it cannot be tapped while GONE.
        if (textRes == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since inserts or removals after binding shift
                // cards; NO_POSITION, as for a card being removed or not yet laid out, drops the
                // tap.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (primary) {
                    itemActionListener.onPrimaryAction(type, pos);
                } else {
                    itemActionListener.onSecondaryAction(type, pos);
                }
            }
        });
    }

    private boolean isThreat(String type) {
        return type.equals(Constant.ResultType.TROJAN) || type.equals(Constant.ResultType.TROJAN_FILE);
    }

    /**
     * Returns the first TROJAN or TROJAN_FILE index, or NO_POSITION (-1) when there is none, which
     * no bound position equals, so no heading shows.
     */
    private int firstThreatPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (isThreat(items.get(i).getType())) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Counts both threat types together over every item.
     */
    private int countThreats() {
        int count = 0;
        for (ScanResultItem item : items) {
            if (isThreat(item.getType())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Looks each view up once per holder; every holder kind uses item_result_card, which must hold
     * all seven ids.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerText;
        public final TextView titleText;
        public final TextView descText;
        public final TextView sizeText;
        public final ProgressBar progressBar;
        public final Button primaryButton;
        public final Button secondaryButton;

        public CardViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.tv_card_header);
            titleText = itemView.findViewById(R.id.tv_card_title);
            descText = itemView.findViewById(R.id.tv_card_desc);
            sizeText = itemView.findViewById(R.id.tv_card_size);
            progressBar = itemView.findViewById(R.id.pb_card);
            primaryButton = itemView.findViewById(R.id.btn_card_primary);
            secondaryButton = itemView.findViewById(R.id.btn_card_secondary);
        }

        /**
         * For types whose title and text are both fixed string resources.
         */
        void bindTexts(int titleRes, int descRes) {
            titleText.setText(titleRes);
            descText.setText(descRes);
        }
    }

    /**
     * Junk, browsing and search cards: the bar and the size advance while the card is processed.
     */
    public static class ProgressViewHolder extends CardViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Same as CardViewHolder; it exists so vulnerability cards have their own view type.
     */
    public static class VulnerabilityViewHolder extends CardViewHolder {
        public VulnerabilityViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Same as CardViewHolder, giving privacy cards their own view type.
     */
    public static class PrivacyViewHolder extends CardViewHolder {
        public PrivacyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
