/*
 * Shows an expandable list of question and answer pairs. Tapping a row toggles its answer with a
 * fade, recolours the question and rotates the arrow (270 when open, 90 when closed). Whether a
 * row is open lives only in its views, not in the FAQs data. onBindViewHolder resets every bound
 * row to closed, so a row that is rebound after scrolling comes back collapsed.
 */
package com.dallarex.customer.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.FAQs;

import java.util.ArrayList;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.MyViewHolder> {

    private ArrayList<FAQs> faqList;
    private Context context;

    public FAQAdapter(Context context, ArrayList<FAQs> faqList) {
        this.context = context;
        this.faqList = faqList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once per holder and reads the holder's current views, so
        // it acts on whichever question the holder is bound to when tapped.
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_inflate_question, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(view);

        view.setOnClickListener(v -> {
            // isShown is false while the answer is GONE, so the view's own visibility decides
            // whether this tap opens or closes the row.
            if (!myViewHolder.answerTextView.isShown()) {

                myViewHolder.questionTextView.setTextColor(context.getResources().getColor(R.color.question_text));
                myViewHolder.arrowImageView.animate().rotation(270).start();

                myViewHolder.answerTextView.setVisibility(View.VISIBLE);

                // Alpha starts at 0 so the answer fades in over 600 ms instead of appearing at
                // full opacity.
                myViewHolder.answerTextView.setAlpha(0f);

                // setListener(null) clears the listener left by an earlier close. Otherwise its
                // onAnimationEnd would set the answer back to GONE when this fade-in ends.
                myViewHolder.answerTextView.animate()
                        .setDuration(600)
                        .translationY(0)
                        .alpha(1f)
                        .setListener(null);

            } else {
                myViewHolder.questionTextView.setTextColor(context.getResources().getColor(R.color.name_grey));
                myViewHolder.arrowImageView.animate().rotation(90).start();
                // The answer keeps its space during the 200 ms fade-out and becomes GONE only when
                // the animation ends.
                myViewHolder.answerTextView.animate()
                        .setDuration(200)
                        .translationY(0)
                        .alpha(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                myViewHolder.answerTextView.setVisibility(View.GONE);
                            }
                        });
            }
        });

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.questionTextView.setText(faqList.get(position).getQuestion());
        holder.answerTextView.setText(faqList.get(position).getAnswer());
        // A recycled holder may still show the question it was bound to expanded, so each bound
        // question starts collapsed.
        holder.questionTextView.setTextColor(context.getResources().getColor(R.color.name_grey));
        holder.arrowImageView.setRotation(90f);
        holder.answerTextView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // One row per FAQs entry; the list is held by reference, not copied.
        return faqList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView questionTextView;
        TextView answerTextView;
        ImageView arrowImageView;

        MyViewHolder(View view) {
            super(view);
            questionTextView = view.findViewById(R.id.question_txt);
            answerTextView = view.findViewById(R.id.answer_txt);
            arrowImageView = view.findViewById(R.id.arrow_img);

            // New holders start collapsed, matching the state that onBindViewHolder sets.
            answerTextView.setVisibility(View.GONE);
            arrowImageView.setRotation(90f);
        }

    }
}
