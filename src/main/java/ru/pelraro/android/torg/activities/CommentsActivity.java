/*
 * Shows a paged list of comments for either a card or an offer, fetched through a numbered loader
 * from whichever of the two injected services matches the id passed in the launching intent.
 * retrieveParams reads the ids, store name and comment count into the caption views. The base
 * class then drives doInBackground and getResultsList to turn a server response into a list of
 * Comment objects. onFinished either creates the adapter on the first batch or appends later
 * batches. Tapping a row opens CommentActivity for that comment.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.CardCommentsAdapter;
import ru.pelraro.android.torg.entities.Comment;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.cardComments.CardCommentsServerResponse;
import ru.pelraro.android.torg.server.cardComments.ICardCommentsService;
import ru.pelraro.android.torg.server.offerComments.IOfferCommentsService;
import ru.pelraro.android.torg.server.offerComments.OfferCommentsServerResponse;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;

public class CommentsActivity extends AbstractListRefreshingActivity<List<Comment>> {
    @Inject
    private ICardCommentsService cardCommentsService;
    @Inject
    private IOfferCommentsService offerCommentsService;

    private View captionContainer;
    private ListView cardCommentListView;
    /**
     * Selects the card comments service whenever it is non-null, so it wins over offerId if an
     * intent carries both.
     */
    private String cardId;
    private String storeName;
    /**
     * Used only when cardId is null.
     */
    private String offerId;
    private TextView commentsCountTextView;
    private View viewContainer;
    private View viewHidder;

    @Override
    public View getViewHidder() {
        return viewHidder;
    }

    @Override
    protected View getViewCaption() {
        return captionContainer;
    }

    @Override
    public View getViewContainer() {
        return viewContainer;
    }

    @Override
    public AbstractServerResponse doInBackground(Bundle args) {
        AbstractServerResponse response;
        if (getCardId() != null){
            response = cardCommentsService.performRequest(cardId, getLoadedCount(),
                    getRequiringItems());
        } else if (getOfferId() != null){
            response = offerCommentsService.performRequest(getOfferId(), getLoadedCount(),
                    getRequiringItems());
        } else {
            // Reached when the intent supplied neither cardId nor offerId, which fails the load
            // instead of returning a null response.
            throw new RuntimeException();
        }

        return response;
    }

    @Override
    protected ListView getListView() {
        return cardCommentListView;
    }

    @Override
    protected List<?> getResultsList(AbstractServerResponse response) {
        List<Comment> results;
        if (response instanceof CardCommentsServerResponse) {
            CardCommentsServerResponse cardCommentsServerResponse = (CardCommentsServerResponse) response;
            CardCommentsServerResponse.CustomResponseBody body;
            body = (CardCommentsServerResponse.CustomResponseBody) cardCommentsServerResponse.getResponse();
            results = body.getResults();
        } else if (response instanceof OfferCommentsServerResponse){
            OfferCommentsServerResponse cardCommentsServerResponse = (OfferCommentsServerResponse) response;
            OfferCommentsServerResponse.CustomResponseBody body;
            body = (OfferCommentsServerResponse.CustomResponseBody) cardCommentsServerResponse.getResponse();
            results = body.getResults();
        } else {
            throw new RuntimeException();
        }

        return results;
    }

    @Override
    public void onFinished(List<Comment> result) {
        if (result != null){
            // No adapter yet means this is the first batch, so the adapter and the row click
            // handler are created once here.
            if(cardCommentListView.getAdapter() == null){
                // The last argument tells the adapter whether these are card comments (true) or
                // offer comments (false).
                cardCommentListView.setAdapter(new CardCommentsAdapter(this, 0, result, getCardId() != null));

                cardCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
                        // The adapter item is put into the intent as a Serializable, so a Comment
                        // that does not implement it would throw ClassCastException here.
                        intent.putExtra("comment", (Serializable) getAdapter().getItem(position));
                        intent.putExtra("isCard", getCardId() != null);
                        intent.putExtra("cardName", getStoreName());

                        startActivity(intent);
                    }
                });
            } else {
                // Later pages are appended to the existing adapter rather than replacing it, so
                // earlier comments stay visible.
                for (Comment comment : result){
                    getAdapter().add(comment);
                }
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void performRefreshList() {
        // Restarts loader 0 so a refresh runs doInBackground again, and forceLoad starts the work
        // at once.
        getSupportLoaderManager().restartLoader(0, null, this).forceLoad();
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String cardName) {
        this.storeName = cardName;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @Override
    public void retrieveParams(Intent intent) {
        setCardId(getIntent().getExtras().getString("cardId"));
        setOfferId(intent.getStringExtra("offerId"));

        // Integer.valueOf throws NumberFormatException if the "commentsCount" extra is missing or
        // not numeric, for example when it is passed as an int rather than a String.
        int comments = Integer.valueOf(getIntent().getExtras().getString("commentsCount"));

        // An empty or absent storeName falls back to the "cardName" extra, which may itself be
        // null.
        if (intent.getStringExtra("storeName") != null && intent.getStringExtra("storeName").length() != 0){
            setStoreName(intent.getStringExtra("storeName"));
        } else {
            setStoreName(intent.getStringExtra("cardName"));
        }

        commentsCountTextView.setText(getStoreName());
        // A count of 5 yields "5" followed by whatever suffix Utils picks for 5.
        captionText.setText(comments + Utils.getCommentsSuffix(comments));

        Utils.resizeTextView((TorgTextView) captionText);
        Utils.resizeTextView((TorgTextView) commentsCountTextView);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_activity_comments);

        viewContainer = findViewById(R.id.view_container);
        viewHidder = findViewById(R.id.view_hidder);
        captionContainer = findViewById(R.id.caption_container);
        cardCommentListView = (ListView) findViewById(R.id.comments_list);
        commentsCountTextView = (TextView) findViewById(R.id.comments_count);
    }

    /**
     * Starts loader 0 once the base onCreate has finished, with forceLoad so the first page is
     * requested immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init loader
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
    }

    /**
     * When the list has header or footer views, ListView wraps the adapter in a
     * HeaderViewListAdapter, so this unwraps it to reach the CardCommentsAdapter either way.
     */
    private CardCommentsAdapter getAdapter(){
        return cardCommentListView.getAdapter() instanceof CardCommentsAdapter ? (CardCommentsAdapter)cardCommentListView.getAdapter()
                : (CardCommentsAdapter)((HeaderViewListAdapter)cardCommentListView.getAdapter()).getWrappedAdapter();
    }
}
