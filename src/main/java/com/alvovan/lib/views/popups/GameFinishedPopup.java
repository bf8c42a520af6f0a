/*
 * Base end-of-game popup. It inflates either a preview (edit) layout or the normal layout and
 * wires its buttons to GameFinishedPopupListener callbacks. setup turns a score into a percentage
 * and a one-to-three star rating, and onShown fades out the stars that were not earned.
 * setPreviewMode must be called before the view is built, setListener before any button is tapped,
 * and setGame before building in normal mode, because the like button reads mGame. setup needs the
 * view built, since it uses resultTextView, and it must run before onShown for the stars to match.
 */
package com.alvovan.lib.views.popups;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alvovan.lib.R;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.utils.Utils;

public class GameFinishedPopup extends BasePopup
{
    /**
     * Defaults to 3, so if setup never sets it, or perfectResult is 0, no star is faded.
     */
    private int resultInStars = 3;
    private TextView resultTextView;
    private View star2View;
    private View star3View;
    /**
     * Read only in getViewForPopup, so changing it after the view is built has no effect.
     */
    private boolean isPreviewMode = false;

    private GameFinishedPopupListener m_listener;
    protected Game mGame;
    Typeface normaltypeface;

    public GameFinishedPopup(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected View getViewForPopup()
    {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The preview layout skips like, replay and next setup. Those buttons get no listeners
        // there.
        View view = inflater.inflate(isPreviewMode ? R.layout.game_finished_edit_popup : R.layout.game_finished_popup, null);

        if(!isPreviewMode) {
            setupLikeButton(view);
            setupReplayButton(view);
            setupNextButton(view);
        }
        setupResultTextView(view);
        setupExitButton(view);
        setupShareButton(view);
        star2View = view.findViewById(R.id.star2ImageView);
        star3View = view.findViewById(R.id.star3ImageView);
        normaltypeface = Typeface.createFromAsset(getContext().getAssets(), "font-medium.ttf");
        return view.findViewById(R.id.game_finished_popover);
    }

    protected void setupReplayButton(final View v) {
        View replayButton = v.findViewById(R.id.replayBtn);
    	
    	replayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup hides itself before notifying the listener.
				hide();
				m_listener.onReplayGame();

			}
		});
	}


    @Override
    protected void onViewInitialized()
    {
        super.onViewInitialized();

    }

    protected void setupShareButton(final View v)
    {
        final View shareButton = v.findViewById(R.id.shareButton);
        UiUtils.makeButtonSelectable(shareButton);
        shareButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
            m_listener.onGameShare(v);
            }
        });
    }

    protected void setupLikeButton(final View v)
    {
        final ImageButton likeButton = (ImageButton) v.findViewById(R.id.likeButton);
        // The like button is shown only when the application package name contains the marker
        // string. Otherwise it is removed from the layout with GONE.
        if(!getContext().getApplicationContext().getPackageName().contains("it.alvovan.market")){
            likeButton.setVisibility(View.GONE);
        }
        else {
            setLikeButtonImage(likeButton);
            UiUtils.getDimmedImageView(likeButton);
            likeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_listener.onGameLike(v,GameFinishedPopup.this);
                }
            });
        }
    }

    /**
     * Only ever switches the heart to its marked image and leaves it unmarked otherwise. A cached
     * profile is checked at once. With no cached profile, it fetches one and checks in the success
     * callback, while errors and failures leave the default image.
     */
    private void setLikeButtonImage(final ImageView likeButton) {
        if (LoginManager.getInstance().isLoggedIn()) {
            Profile profile = ContentManager.getInstance().getProfile();
            if (profile != null) {
                if (profile.isAlbumLiked(mGame.metaInfo.storePk)) {

                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_white_marked));
                }
            }
            else {
                ContentManager.getInstance().getProfileFromServer(new RequestListener(){

                    @Override
                    public void onRequestSucceed(Object result)
                    {
                        // The fetch callback ignores its result argument and reads the profile
                        // that ContentManager now caches.
                        Profile profile = ContentManager.getInstance().getProfile();
                        if (profile.isAlbumLiked(mGame.metaInfo.storePk)) {
                            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_white_marked));
                        }

                    }

                    @Override
                    public void onRequestGetsVolleyError(VolleyError volleyError)
                    {

                    }

                    @Override
                    public void onRequestFailed(String reason)
                    {

                    }

                } );
            }
        }
    }

    protected void setupNextButton(final View v){
        View nextButton = v.findViewById(R.id.nextButton);
        // Layouts without a next button are tolerated.
        if(nextButton!=null) {
            if(!getContext().getApplicationContext().getPackageName().contains("it.alvovan.market")){
                nextButton.setVisibility(View.GONE);
            }
            else {
                UiUtils.makeButtonSelectable(nextButton);
                nextButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_listener.onGameNext();
                    }
                });
            }
        }
    }

    protected void setupExitButton(final View v)
    {
        final View exitButton = v.findViewById(R.id.exitButton);
        UiUtils.makeButtonSelectable(exitButton);
        exitButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                m_listener.onGameExit();
            }
        });
    }

    private void setupResultTextView(final View v) {
        resultTextView = (TextView) v.findViewById(R.id.resultTextView);
    }

    /**
     * The percentage is the saved score over perfectResult. For example, 7 of 10 gives 70%, and
     * 7*2=14>=10 earns two stars. 4 of 10 gives 40%, and 8<10 earns one star. Only a score equal
     * to perfectResult earns three stars. A perfectResult of 0 hides the result layout and skips
     * the division.
     */
    public void setup(int bestResult, int perfectResult,Pair<Integer,Boolean> result){
        if (perfectResult==0){
            findViewById(R.id.result_layout).setVisibility(View.INVISIBLE);
            resultTextView.setText("");
        }else{
            if(Utils.isScreenLargerThanNormal(getContext())){
                String s = " Perfect: "+perfectResult;
            }
            // Rounded to the nearest whole percent. For example, 2 of 3 gives 66.67, which rounds
            // to 67%.
            String res = String.valueOf(Math.round(((float)result.first /perfectResult) * 100f));
            resultTextView.setText(res+"%");
            if(result.first==perfectResult){
                resultInStars = 3;
            }else if(result.first*2>=perfectResult){
                resultInStars = 2;
            }else{
                resultInStars = 1;
            }
            // The Boolean marks a new best score, which shows the best-score text and fades it
            // out.
            if(result.second){
                Animation fadeout = AnimationUtils.loadAnimation(getContext(), R.anim.best_score_ever_fadeout);
                TextView wellDoneTextView = (TextView) findViewById(R.id.wellDoneTextView);
                wellDoneTextView.setText(R.string.best_score_ever);
                float textSizeInPixels = wellDoneTextView.getTextSize();
                // Screens no larger than normal and large screens divide the pixel size by 1.5, so
                // 30 px becomes 20 px. Extra-large screens multiply it by 0.8, and other
                // larger-than-normal sizes keep it unchanged.
                if(!Utils.isScreenLargerThanNormal(getContext())){
                    textSizeInPixels = textSizeInPixels/1.5f;
                }else{
                    if(Utils.isLargeScreen(getContext())){
                        textSizeInPixels = textSizeInPixels/1.5f;
                    }else if(Utils.isExtraLargeScreen(getContext())){
                        textSizeInPixels = textSizeInPixels*0.8f;
                    }
                }

                float textSizeInSp = Utils.pixelsToSp(getContext(), textSizeInPixels);
                Log.d("setup", "setup textView.getTextSize()" + wellDoneTextView.getTextSize() + " textSizeInSp" + textSizeInSp);
                // The single-argument setTextSize reads its value as sp, which is why the pixel
                // size is converted first.
                wellDoneTextView.setTextSize(textSizeInSp );
                wellDoneTextView.startAnimation(fadeout);

            }
        }
    }


    @Override
    public void show(){
        super.show();
    }

    public void setListener(final GameFinishedPopupListener listener){
        m_listener = listener;
    }

    @Override
    protected void willBeShown(){
        super.willBeShown();
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        // popupView comes from BasePopup and must hold a dim_view for this fade-in.
        popupView.findViewById(R.id.dim_view).startAnimation(anim);
    }

    @Override
    protected void onShown(){
        super.onShown();
        // Star 1 always stays. With 2 stars only star 3 fades, and with 1 star both star 3 and
        // star 2 fade.
        if(resultInStars<3){
            star3View.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.paetial_fadeout));
        }
        if(resultInStars<2){
            star2View.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.paetial_fadeout));
        }
    }

    /**
     * Receives every button action. No null check guards m_listener before these calls.
     */
    public interface GameFinishedPopupListener {
        void onGameLike(View v, ViewGroup popup);
        void onReplayGame();
        void onGameShare(View v);
        void onGameNext();
        void onGameExit();
    }
    @Override
    protected View viewToAnimate() {
        // The base popup animates only this part of the layout, not the dim view.
        return popupView.findViewById(R.id.animated_part);
    }

    public boolean isPreviewMode() {
        return isPreviewMode;

    }

    public void setPreviewMode(boolean isPreviewMode) {
        this.isPreviewMode = isPreviewMode;

    }

    public void setGame(final Game game) {
        mGame = game;

    }

}
