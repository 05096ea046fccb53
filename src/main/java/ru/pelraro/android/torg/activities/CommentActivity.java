/*
 * Displays one review, passed in whole as a Serializable "comment" extra, so nothing is fetched.
 * The loader operation returns null, and there are no container or placeholder views.
 * retrieveParams stores the review, the card name and the card flag and sets the captions.
 * onCreate then fills the rating, author, date, body, pros and cons.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.Comment;
import ru.pelraro.android.torg.utils.Constants;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.CircleRatingBar;
import ru.pelraro.android.torg.widgets.TorgTextView;

public class CommentActivity extends AbstractSidebarActivity<Void> {
    private Comment comment;

    CircleRatingBar commentRating;
    TextView commentAuthor, commentDate, commentBody, commentPros, commentCons, prosLabel, consLabel;
    TextView reviewName;
    private String cardName;
    /**
     * Public, yet read through isCard(). Defaults to false when the extra is absent.
     */
    public boolean isCard = false;

    private View captionContainer;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public boolean isCard() {
        return isCard;
    }

    public void setCard(boolean isCard) {
        this.isCard = isCard;
    }

    @Override
    public void retrieveParams(Intent intent) {
        // Needs extras on the intent. The other values fall back to null or false when their
        // extras are missing.
        setComment((Comment) intent.getExtras().getSerializable("comment"));
        setCardName(intent.getStringExtra("cardName"));
        setCard(intent.getBooleanExtra("isCard", false));
        captionText.setText(R.string.review);
        reviewName.setText(getCardName());
        Utils.resizeTextView((TorgTextView) captionText);
    }

    @Override
    public boolean loaderPreExecute() {
        boolean success = true;
        if (!Utils.isOnline(this)) {
            informer.showToast(R.string.offline_error);
            success = false;
        }
        return success;
    }

    @Override
    public View getViewContainer() {
        return null;
    }

    @Override
    public View getViewHidder() {
        return null;
    }

    @Override
    protected View getViewCaption() {
        return captionContainer;
    }

    @Override
    public Void performLoaderOperation(Bundle args) {
        return null;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_comment);
        commentRating = (CircleRatingBar) findViewById(R.id.comment_rating);
        commentAuthor = (TextView) findViewById(R.id.comment_author);
        commentDate = (TextView) findViewById(R.id.comment_date);
        commentBody = (TextView) findViewById(R.id.comment_body);
        commentPros = (TextView) findViewById(R.id.comment_pros);
        commentCons = (TextView) findViewById(R.id.comment_cons);
        prosLabel = (TextView) findViewById(R.id.pros_label);
        consLabel = (TextView) findViewById(R.id.cons_label);
        reviewName = (TextView) findViewById(R.id.reviewName);
        captionContainer = findViewById(R.id.caption_container);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // isCard picks the rating bar style: orange for a card review, blue otherwise.
        if (isCard()) {
            commentRating.setType(CircleRatingBar.TYPE_ORANGE);
        } else {
            commentRating.setType(CircleRatingBar.TYPE_BLUE);
        }
        // Depends on comment having been set from the intent, since onCreate dereferences it
        // without a null check.
        commentRating.setRating(comment.getRating().floatValue());
        commentAuthor.setText(comment.getAuthor());

        Calendar calendar = Calendar.getInstance();
        // the comment date is given in seconds
        calendar.setTimeInMillis(Long.valueOf(comment.getDate()) * 1000L);
        // Formats day, short month name and year using the app's fixed locale, not the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Constants.LOCALE);
        sdf.setCalendar(calendar);

        // Example: a date of "86400" becomes 86,400,000 ms, one day after the epoch, before
        // formatting.
        commentDate.setText(sdf.format(calendar.getTime()));
        commentBody.setText(comment.getBody());
        commentPros.setText(comment.getPros());
        commentCons.setText(comment.getCons());

        // A null or empty pros text hides both its label and its value, leaving no orphaned
        // heading. Cons are handled the same way below.
        if (comment.getPros() == null || comment.getPros().length() < 1) {
            prosLabel.setVisibility(View.GONE);
            commentPros.setVisibility(View.GONE);
        }

        if (comment.getCons() == null || comment.getCons().length() < 1) {
            consLabel.setVisibility(View.GONE);
            commentCons.setVisibility(View.GONE);
        }
    }
}
