/*
 * Binds ExpandableItem objects into rows. Each row has a header with the item's text and optional
 * date, and a content label that opens and shuts with an animated height when the header is
 * tapped. Each bind hides the content and installs a click listener. That listener calls Toggle
 * and marks an unread stored item read. Toggle measures the content, animates its height and sets
 * the final visibility when the animation ends, so visibility is the row's only open-or-shut
 * state.
 */
package essentials.ExpandableRecycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mia.emergency_georgia_112.R;

import org.joda.time.format.DateTimeFormat;

/**
 * One row per ExpandableItem: a header with the item's text (and date) that opens and shuts the
 * item's content when tapped. Tapping an unread database item marks it read.
 */
public class RecyclerViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewRecyclerAdapter.ViewHolder>
{
    /**
     * This is the caller's list itself, read by position on every bind and count. The adapter
     * never changes it, so its owner must notify the adapter after editing it.
     */
    private List<ExpandableItem> _items;

    public RecyclerViewRecyclerAdapter(List<ExpandableItem> items)
    {
        _items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private View _header;
        private TextView _lblHeaderText;
        private TextView _lblHeaderDate;
        private TextView _lblContent;

        public ViewHolder(View view)
        {
            super(view);
            _header = view.findViewById(R.id.layoutHeader);
            _lblHeaderText = view.findViewById(R.id.lblHeaderText);
            _lblHeaderDate = view.findViewById(R.id.lblHeaderDate);
            _lblContent = view.findViewById(R.id.lblContent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expandable_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final ExpandableItem item = _items.get(position);
        final Context context = holder.itemView.getContext();

        // Item colours are resource ids resolved through ContextCompat, not ready colour values.
        holder._header.setBackgroundColor(ContextCompat.getColor(context, item.GetColorHeaderBackground()));
        holder._lblContent.setBackgroundColor(ContextCompat.getColor(context, item.GetColorContentBackground()));
        // -1 means the item sets no text colour, so the layout's colour stays.
        if (item.GetColorHeaderText() != -1)
        {
            holder._lblHeaderText.setTextColor(ContextCompat.getColor(context, item.GetColorHeaderText()));
            holder._lblHeaderDate.setTextColor(ContextCompat.getColor(context, item.GetColorHeaderText()));
        }
        if (item.GetColorContentText() != -1)
            holder._lblContent.setTextColor(ContextCompat.getColor(context, item.GetColorContentText()));

        holder._lblHeaderText.setText(item.GetText());
        holder._lblHeaderText.setTypeface(null, item.GetHeaderTextFace());
        if (item.GetDateCreated() != null)
        {
            // The date shows as day/month/year with 24-hour time. A null date hides the label so
            // the header text keeps the space.
            holder._lblHeaderDate.setText(item.GetDateCreated().toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm")));
            holder._lblHeaderDate.setVisibility(View.VISIBLE);
        }
        else
        {
            holder._lblHeaderDate.setVisibility(View.GONE);
        }

        holder._lblContent.setText(item.GetContent());
        // Each bind starts shut, so a recycled row that was open for another item does not show as
        // open. Open rows also come back shut after scrolling away.
        holder._lblContent.setVisibility(View.GONE);

        // The new listener replaces the one from the previous bind and captures this bind's item
        // and holder, not the position.
        holder._header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Toggle(holder._lblContent, holder._lblContent.getVisibility() != View.VISIBLE, item);

                // Only an unread stored item is marked read; the badge is then recounted.
                if (item.GetIsDbItem() && item.GetIsRead() == 0)
                {
                    item.SetIsRead(1);
                    // The item is saved before the broadcast, so a receiver that recounts from
                    // storage already sees it as read.
                    item.Save(context);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("unread-broadcasts-count-events"));
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return _items.size();
    }

    /**
     * Animates the content's height open or shut with the item's interpolator; a shut content
     * ends hidden, an open one wraps its text again.
     */
    private void Toggle(final View content, final boolean expand, ExpandableItem item)
    {
        // The exact parent width with unbounded height yields the full wrapped text height. The
        // parent must already be laid out, or the width is 0.
        content.measure(View.MeasureSpec.makeMeasureSpec(((View)content.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = content.getMeasuredHeight();

        // Height is in pixels and the duration is fixed. For example, 240 px opens as 0 to 240
        // over 300 ms, whatever the size.
        ValueAnimator animator = expand ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
        animator.setInterpolator(item.GetInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                content.getLayoutParams().height = (int) animation.getAnimatedValue();
                content.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // WRAP_CONTENT at the end lets an open label follow later text changes and leaves
                // a shut one ready for the next measure.
                content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                content.setVisibility(expand ? View.VISIBLE : View.GONE);
            }
        });
        // The content is visible in both directions so the height frames are drawn; the end
        // listener sets the final visibility.
        content.setVisibility(View.VISIBLE);
        animator.start();
    }
}
