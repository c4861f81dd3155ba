/*
 * Runs a paged sign-up flow that shows terms, collects a handle and submits a new player to the
 * service. The activity reads the terms text and a Player from the launching intent. It then shows
 * a non-swipeable pager whose pages come from RegistrationPagerEnum; the adapter inflates each
 * page and hands its terms view, acceptance checkbox and handle field back to the activity's
 * fields. Back and Next move between pages and check input, and the last step posts the player on
 * a background thread, stores the returned player and opens MainActivity. Cancelling clears the
 * stored player, signs out of Google and restarts MainActivity in a new task.
 */
package com.seltetor.experience.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetor.experience.BuildConfig;
import com.seltetor.experience.MainActivity;
import com.seltetor.experience.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.assets.LocalPersistence;
import com.torrerix.lib.core.service.ServiceDataProvider;
import com.torrerix.lib.core.ui.CustomViewPager;
import com.torrerix.lib.core.ui.IconType;
import com.torrerix.lib.core.ui.UIHelper;
import com.torrerix.lib.core.utils.BitmapRoundedTransformation;
import com.torrerix.lib.core.utils.ImageDecoder;

import syrolin.beans.Player;
import syrolin.rest.response.player.ResponseAddPlayer;

public class RegistrationActivity extends BaseActivity {

    private static final String TAG = "Registration";

    /**
     * Terms text from the launching intent; the adapter copies it into the terms view when it
     * inflates the page holding that view.
     */
    protected String terms;
    /**
     * These three views are assigned by RegistrationPagerAdapter.instantiateItem, not by this
     * class, and stay null until a page containing the matching view id has been inflated.
     */
    protected TextView termsView;
    protected CompoundButton acceptTermsButton;
    protected EditText handleEditText;

    /**
     * Index of the page now shown, kept in step by viewListener.onPageSelected; the Back and Next
     * handlers branch on it.
     */
    private int currentPage;
    private CustomViewPager viewPager;
    private Button backBtn;
    private Button nextBtn;
    private RegistrationPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // An empty Bundle stands in when the intent has no extras, so the later getString,
        // putString and remove calls always have an object to work on.
        bundle = getIntent().getExtras();

        if (bundle == null) {
            bundle = new Bundle();
        }

        context = this;
        terms = bundle.getString("PLAYER_TERMS");
        player = (Player)bundle.getSerializable("PLAYER_DETAILS");

        sharedPreferences = getSharedPreferences("com.torrerix.1898727162126761452-pkr", Context.MODE_PRIVATE);

        googleSignInClient = this.getGoogleSignInClient("YOUR_OAUTH2_WEB_CLIENT_ID.apps.googleusercontent.com");

        // Without a Player there is nothing to register, so the flow is abandoned and MainActivity
        // is started instead.
        if(player == null) {
            cancelRegistration();
        }

        setContentView(R.layout.registration_activity);

        viewPager = findViewById(R.id.registrationViewPager);
        // Swiping is turned off so pages change only through Back and Next, which run the per-page
        // checks.
        viewPager.setPagingEnabled(false);
        backBtn = findViewById(R.id.registrationBack);
        nextBtn = findViewById(R.id.registrationNext);

        pagerAdapter = new RegistrationPagerAdapter(this, this);

        viewPager.setAdapter(pagerAdapter);
        // The first page's title is set by hand because the page listener is added afterwards and
        // reacts only to later page changes.
        setTitle(pagerAdapter.getPageTitle(0));
        viewPager.addOnPageChangeListener(viewListener);

        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // On the first page Back leaves registration entirely; on any other page it steps
                // back one page without animation.
                if(currentPage == 0){
                    cancelRegistration();
                } else {
                    viewPager.setCurrentItem(currentPage - 1, false);
                    setTitle(pagerAdapter.getPageTitle(currentPage));
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Page 0 holds the terms: moving on requires the acceptance box to be checked,
                // after which both the accepted and viewed flags are set on the Player.
                if(currentPage == 0) {
                    if(acceptTermsButton.isChecked()) {
                        viewPager.setCurrentItem(currentPage + 1, false);
                        player.setAcceptedTermsAndConditions(true);
                        player.setViewedTermsAndConditions(true);
                    } else {
                        // A non-cancellable dialog keeps the user on the terms page until they
                        // dismiss it with OK.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.alertDialog);
                        dialogBuilder.setTitle(getString(R.string.registration_issue));
                        dialogBuilder.setMessage(getString(R.string.player_terms_accepted_rationale));
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setIcon(R.drawable.ic_error_outline_24px);
                        dialogBuilder.setPositiveButton(
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                    setTitle(pagerAdapter.getPageTitle(currentPage));
                } else if(currentPage == 1) {
                    String handle = handleEditText.getText().toString();
                    // A handle passes only with at least three characters: "ab" (length 2) shows
                    // the handle dialog, while "abc" starts registration.
                    if(!TextUtils.isEmpty(handle) && handle.length() >= 3) {
                        player.setHandle(handle);
                        // run player registration
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ResponseAddPlayer addPlayerResponse = new ServiceDataProvider(BuildConfig.API_ENDPOINT, context).addPlayer(player);
                                // A null response is reported as a connection error, while a
                                // response that is not OK shows the problem details sent back by
                                // the service.
                                if (addPlayerResponse != null){
                                    if(addPlayerResponse.isOk()) {
                                        // The player returned by the service, not the local one,
                                        // is saved and passed on, so MainActivity receives
                                        // whatever the server filled in.
                                        LocalPersistence.savePlayerToSharedPrefs(sharedPreferences, context, addPlayerResponse.getPlayer());
                                        // Marks this activity as the caller for the next screen,
                                        // which reads the same bundle.
                                        bundle.putString("PREVIOUS_ACTIVITY", RegistrationActivity.class.getName());
                                        bundle.putSerializable("PLAYER_DETAILS", addPlayerResponse.getPlayer());
                                        Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    } else if(!isFinishing()) {
                                        UIHelper.alertOk(context, RegistrationActivity.this, getString(R.string.service_call_issue), addPlayerResponse.getProblemDetails(), IconType.WARNING);
                                    }
                                } else if(!isFinishing()){
                                    UIHelper.alertOk(context, RegistrationActivity.this, getString(R.string.server_connection_error), getString(R.string.server_connection_error_rationale), IconType.ERROR);
                                }
                            }
                        }).start();
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.alertDialog);
                        dialogBuilder.setTitle(getString(R.string.registration_issue));
                        dialogBuilder.setMessage(getString(R.string.handle_rationale));
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setIcon(R.drawable.ic_error_outline_24px);
                        dialogBuilder.setPositiveButton(
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                    setTitle(pagerAdapter.getPageTitle(currentPage));
                }
            }
        });

        googleSignInClient = this.getGoogleSignInClient("YOUR_OAUTH2_WEB_CLIENT_ID.apps.googleusercontent.com");
        // The adapter reads account when it inflates the page with the profile photo; while it is
        // null, photo loading is skipped.
        account = getLastSignedInAccount();
    }

    /**
     * The order matters: PLAYER_DETAILS is removed from the shared bundle before the bundle is
     * copied into the intent, so MainActivity starts without a player. Sign-out finishes
     * asynchronously and clears account only then. The new-task and clear-task flags discard the
     * current task's stack, so Back cannot return here.
     */
    private void cancelRegistration(){
        LocalPersistence.removePlayerFromSharedPrefs(sharedPreferences, context);
        bundle.remove("PLAYER_DETAILS");
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                account = null;
            }
        });
        Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Tracks the current page and relabels Next: "next" on the first page and "register" on the
     * last; pages in between keep whichever label was set last.
     */
    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if(currentPage == 0) {
                nextBtn.setText(getString(R.string.next));
            } else if(currentPage == RegistrationPagerEnum.values().length - 1) {
                nextBtn.setText(getString(R.string.register));
            }
            setTitle(pagerAdapter.getPageTitle(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,  int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Builds one page per RegistrationPagerEnum constant, in declaration order. Views are looked
     * up by id rather than by position, so any page layout containing a known id has that view
     * wired into the activity.
     */
    static class RegistrationPagerAdapter extends PagerAdapter {

        private RegistrationActivity activity;
        private Context context;
        private LayoutInflater inflater;

        public RegistrationPagerAdapter(Context context, RegistrationActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            RegistrationPagerEnum registrationPage = RegistrationPagerEnum.values()[position];
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the layout is added to the collection explicitly just
            // before it is returned.
            ViewGroup layout = (ViewGroup) inflater.inflate(registrationPage.getLayoutResId(), collection, false);
            if(layout.findViewById(R.id.player_registration_terms_view) != null) {
                activity.termsView = layout.findViewById(R.id.player_registration_terms_view);
                activity.termsView.setText(activity.terms);
            }

            // Both the container and the checkbox must exist on the page, since the container's
            // click handler toggles the checkbox.
            if(layout.findViewById(R.id.player_registration_accept_terms_container) != null &&
                    layout.findViewById(R.id.player_registration_accept_terms) != null) {
                activity.acceptTermsButton = layout.findViewById(R.id.player_registration_accept_terms);
                LinearLayout acceptanceContainer = layout.findViewById(R.id.player_registration_accept_terms_container);
                // A tap anywhere in the container flips the checkbox, so the whole row acts as the
                // touch target.
                acceptanceContainer.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(activity.acceptTermsButton.isChecked()) {
                            activity.acceptTermsButton.setChecked(false);
                        } else {
                            activity.acceptTermsButton.setChecked(true);
                        }
                    }
                });
            }

            if(layout.findViewById(R.id.player_registration_handle) != null) {
                activity.handleEditText = layout.findViewById(R.id.player_registration_handle);
            }

            // The photo is loaded only when this page has the photo view and a signed-in Google
            // account is known.
            if(layout.findViewById(R.id.player_registration_profile_photo) != null && activity.account!= null ){
                final ImageView profilePhotoView = layout.findViewById(R.id.player_registration_profile_photo);
               if(activity.account.getPhotoUrl() != null){
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           // The download runs on a worker thread, and the result is applied
                           // through runOnUiThread because views may only be changed on the UI
                           // thread.
                           final Bitmap  profileBitmap = ImageDecoder.getImageBitmap(activity.account.getPhotoUrl().toString());
                           activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed decode falls back to the default account icon, the
                                    // same icon used when the account has no photo URL.
                                    if(profileBitmap != null) {
                                        profilePhotoView.setImageBitmap(new BitmapRoundedTransformation().transform(profileBitmap));
                                    } else {
                                        profilePhotoView.setImageResource(R.drawable.account_white);
                                    }
                                }
                            });
                       }
                   }).start();

               } else {
                   profilePhotoView.setImageResource(R.drawable.account_white);
               }
             }

            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object handed back by instantiateItem is the page view itself, so it can be
            // removed from the container directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return RegistrationPagerEnum.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, so identity comparison is enough to match a view to its
            // page.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from each enum constant's string resource, so the order of pages and
            // their titles stays in line with getCount.
            RegistrationPagerEnum registrationPage = RegistrationPagerEnum.values()[position];
            return context.getString(registrationPage.getTitleResId());
        }
    }

}
