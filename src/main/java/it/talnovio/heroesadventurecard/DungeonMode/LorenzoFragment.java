package it.talnovio.heroesadventurecard.DungeonMode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Fragments.HomeFragment;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Dungeon-mode entry screen. On creation it settles which dungeon user to use (Google Play name or
 * server-issued guest id, kept in SharedPreferences), then asks the server for dungeon status. It
 * also shows power slots that unlock with global_level.
 */
public class LorenzoFragment extends Fragment {

    // init variables
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    public static final String mypreference = "save_adventure";

    Typeface font;

    // game variables
    String player_skill = "";
    int player_saved_room = 0;
    String player_class;
    int player_life;
    int global_score;
    int global_level;

    // private modes
    int new_mode;
    int warrior_complete;
    int assassin_complete;
    int wizard_complete;
    int necromancer_complete;
    int ranger_complete;
    int druid_complete;
    int shaman_complete;
    int paladin_complete;

    // Global Variables ONLINE
    private final String loginTag = "Dungeon_Login";
    /**
     * Never assigned, so it stays 0. The same field starts the sign-in intent and matches its
     * result, so the check in onActivityResult still pairs up.
     */
    private int RC_SIGN_IN;
    private GoogleSignInAccount signedInAccount;
    private PlayersClient mPlayersClient;
    private String playerUser;


    // views
    private Button btnBack;
    private TextView textViewLevel;
    private TextView textViewClass;
    private TextView textViewScore;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_dungeon, container, false);
        sharedpreferences = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        font = Typeface.createFromAsset(getActivity().getAssets(), "dpcomic.ttf");

        // begin login process --------------------------------------------------------------------
        Log.i(loginTag, "---------------- START LOGIN --------------");

        // check if I already logged in GPlayGames
        playerUser = sharedpreferences.getString("googlePlayUser",null); // read saved Google Play username, if present
        // A Google Play name saved by AskServer on an earlier run skips the whole sign-in flow.
        if (playerUser != null) {  // if already logged
            Log.i(loginTag,"GPlayGames user: " + playerUser);
            // check if there is already an account for dungeon mode
            String user = sharedpreferences.getString("dungeonUser","");
            // The "#Guest" prefix is written only by ObtainGuestUserTask. The default "" has no
            // prefix, so a fresh install takes the else branch. An existing guest profile is never
            // overwritten by the Google Play name here.
            if (user.contains("#Guest")){ // check if present a guest profile
                dungeonUserSubstitution(); // user substitution
            } else {
                editor.putString("dungeonUser", playerUser);
                editor.commit();
                EndLogin();
            }
        } else { // if not already logged
            Log.i(loginTag,"GPlayGames user null");
            signInSilently();
        }

        // --------------------------------------------------------------------------------------------------------------


        // ------------------  ------------------  ~~~~~~~~~~~~~~~~  ------------------  ------------------
        player_saved_room = sharedpreferences.getInt("player_saved_room", 0);
        // The default of 1 keeps powers two and three locked until a level has been saved.
        global_level = sharedpreferences.getInt("global_level", 1);



        // views
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment(), "HOME").commit();
            }
        });

        Button enter_btn = (Button) view.findViewById(R.id.enter);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ChooseCardsFragment(), "HOME").commit();
            }
        });

        TextView textQuest = (TextView) view.findViewById(R.id.textDungeon);
        textQuest.setTypeface(font);

        TextView textPower = (TextView) view.findViewById(R.id.textPower);
        textPower.setTypeface(font);

        TextView textCards = (TextView) view.findViewById(R.id.textCards);
        textCards.setTypeface(font);



        ImageView power_one = (ImageView) view.findViewById(R.id.power_1);

        ImageView power_two = (ImageView) view.findViewById(R.id.power_2);
        ImageView power_two_lock = (ImageView) view.findViewById(R.id.power_2_lock);

        ImageView power_three = (ImageView) view.findViewById(R.id.power_3);
        ImageView power_three_lock = (ImageView) view.findViewById(R.id.power_3_lock);


        // Power two unlocks at level 10 and power three at 15. At level 12 only power three keeps
        // the gray tint and lock icon.
        if (global_level < 10) {
            power_two.setAlpha(1f);
            power_two.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.MULTIPLY);
            power_two_lock.setVisibility(View.VISIBLE);
        }

        if (global_level < 15) {
            power_three.setAlpha(1f);
            power_three.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.MULTIPLY);
            power_three_lock.setVisibility(View.VISIBLE);
        }


        power_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        power_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        power_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });




        return view;
    }


    // --------------------------------------  L-O-G-I-N  O-N-L-I-N-E -----------------------------------------------
    // -------------------------------------------------------------------------------------------------------------
    // ------------------------------------------  F U N C T I O N S -----------------------------------------------

    private void signInSilently() {
        final GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
        // If the last account already holds the games scopes, it is reused without showing any UI.
        if (GoogleSignIn.hasPermissions(lastSignedInAccount, options.getScopeArray())) {
            signedInAccount = lastSignedInAccount;
            // FirstLoginAttempt polls playerUser, which GetAccountData fills in asynchronously, so
            // both are started together.
            new FirstLoginAttempt().execute();
            GetAccountData();
        } else {
            GoogleSignIn.getClient(getActivity(), options).silentSignIn().addOnCompleteListener(getActivity(),
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(final Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                signedInAccount = task.getResult();
                                new FirstLoginAttempt().execute();
                                GetAccountData();
                            } else {
                                // Silent sign-in failed, so fall back to the interactive sign-in
                                // screen.
                                startSignInIntent();
                            }
                        }
                    });
        }
    }

    private void startSignInIntent() {
        final GoogleSignInClient signInClient = GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        final Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // A cancelled or failed interactive sign-in continues as a guest.
            if (result.isSuccess()) {
                // The poll reads only playerUser. Starting it before signedInAccount is set still
                // lets GetAccountData fill the name within the timeout.
                new FirstLoginAttempt().execute();
                signedInAccount = result.getSignInAccount();
                GetAccountData();
            } else {
                // Not logged in
                GuestLogin();
            }
        }
    }

    private void GetAccountData() {
        mPlayersClient = Games.getPlayersClient(getActivity(), signedInAccount);
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() { //ottiene il nickname del giocatore
            @Override
            public void onComplete(Task<Player> task) {
                // On failure playerUser stays null, so FirstLoginAttempt runs out its timeout and
                // falls back to GuestLogin.
                if (task.isSuccessful()) {
                    Player mPlayer = task.getResult();
                    playerUser = mPlayer.getDisplayName();
                }
            }
        });
    }

    /**
     * First catch Google Play nickname and then check if a profile of the user already exists and eventual check if it is a guest account to substitute
     */
    private void AskServer() {

        // This local editor shadows the field but writes to the same preferences file.
        SharedPreferences.Editor editor = sharedpreferences.edit();

        // Persisting the name lets the next onCreateView take the shortcut and skip sign-in.
        editor.putString("googlePlayUser", playerUser);  // save Google Play username, if present
        editor.commit();

        Log.i(loginTag,"found GplayUser: " + playerUser);

        // check if there is already an account for dungeon mode
        String user = sharedpreferences.getString("dungeonUser","");
        if (user.contains("#Guest")){ // check if present a guest profile
            dungeonUserSubstitution(); // user substitution
        } else {
            editor.putString("dungeonUser", playerUser);
            editor.commit();
            EndLogin();
        }
    }

    /**
     * Leaves dungeonUser holding the guest id and only continues the login.
     */
    private void dungeonUserSubstitution() {
        EndLogin();
    }

    /**
     * Login in as a Guest, if no profile is present start a login creation. Else (profile already present) proceed
     */
    private void GuestLogin() {
        Log.i(loginTag,"can't obtain GPlayUser");
        // guest user login, now check if there is already a save profile
        String user = sharedpreferences.getString("dungeonUser","");
        // A guest id from an earlier run is reused instead of requesting a new one.
        if (user.contains("#Guest")) {
            EndLogin(); // guest already saved on phone
        } else {
            ObtainGuestUser(); // if not already, now create a guest profile
        }
    }

    private void ObtainGuestUser() {
        //check for a random UUID to save in case already present one
        if (sharedpreferences.getString("randomUUID",null) == null) { // controllo gia' non sia stato creato un UUID per la creazione del player
            String randomUUID = UUID.randomUUID().toString(); // UUID random generator
            editor.putString("randomUUID", randomUUID);
            editor.commit();
        }

        // save a subcharacter for dungeon mode
        new ObtainGuestUserTask().execute();
    }

    private void EndLogin() {
        Log.i(loginTag,"dungeonUser: " + sharedpreferences.getString("dungeonUser",""));
        Log.i(loginTag,"---------------- END LOGIN --------------");

        // now can proceed
        GetDungeonInfos();
    }

    // CALL API
    private void GetDungeonInfos() {
        new GetDungeonInfosTask().execute();
    }

    // --------------------------------------  A  P  I  ---------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------
    // ---------------------------------------  T  A  S  K  S  ---------------------------------------------------

    /**
     * 0: check for a guest user saved
     * 1: if not present one, obtain a UUID
     * 2: UUID generate a real guest user
     */
    class ObtainGuestUserTask extends AsyncTask<String, Void, String> {
        /**
         * The dialog is bound to the activity when the task object is created, so the task has to
         * be built while the fragment is attached.
         */
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        // onPreExecute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(loginTag,"ObtainGuestUserTask onPreExecute");
            // Set progress dialog
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Please Wait...");
            progressDialog.isIndeterminate();
            progressDialog.show();
        }

        // The system calls the doInBackground() method on the background thread
        // as soon as onPreExecute() returns.
        @Override
        protected String doInBackground(String... params) {

            String randomUUID = sharedpreferences.getString("randomUUID",null);
            // Build POST Request
            MultipartBody postData = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("randomUUID", randomUUID)
                    .build();
            Request request = new Request.Builder()
                    .url(ServerConfig.url("https://www.dungeon-server.example/roguea_php/dun_guest.php"))
                    .post(postData)
                    .build();

            //Execute request
            OkHttpClient client = new OkHttpClient();
            // Stays null on a network failure, which leads to an empty result below.
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Format response
            String jsonData = "";
            try {
                if (response != null && response.isSuccessful()) {
                    // The body is read only for a successful HTTP status, and any non-empty body is
                    // taken as the guest id.
                    jsonData = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return jsonData;
        }

        // The system calls this method on the UI thread after the
        // background computation finishes.
        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();

            // On an empty result EndLogin is not called, so dungeon status is never fetched. Login
            // only runs again when the fragment is recreated.
            if (!result.equals("")) {
                Log.i(loginTag,"ObtainGuestUserTask onPostExecute");

                Log.i(loginTag,"Guest ID: " + result);

                // This prefix is what GuestLogin and onCreateView look for to recognise a guest
                // profile.
                editor.putString("dungeonUser", "#Guest" + result);
                editor.commit();

                EndLogin();
            } else {
                Utils.showToast(getContext(), "Error with the request, try again...");
            }
        }
    }

    class GetDungeonInfosTask extends AsyncTask<String, Void, String> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        // onPreExecute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // DEBUG
            Log.i(loginTag,"GetDungeonInfosTask onPreExecute");

            // Set progress dialog
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Please Wait...");
            progressDialog.isIndeterminate();
            progressDialog.show();
        }

        // The system calls the doInBackground() method on the background thread
        // as soon as onPreExecute() returns.
        @Override
        protected String doInBackground(String... params) {

            Request request = new Request.Builder()
                    .url(ServerConfig.url("https://www.dungeon-server.example/roguea_php/dun_status.php"))
                    .build();

            //Execute request
            OkHttpClient client = new OkHttpClient();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Format response
            String jsonData = "";
            try {
                if (response != null) {
                    jsonData = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return jsonData;
        }

        // The system calls this method on the UI thread after the
        // background computation finishes.
        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();

            if (!result.equals("")) {

                // DEBUG
                Log.i(loginTag,"GetDungeonInfosTask onPostExecute");

                Log.i(loginTag,"GetDungeonInfosTask result: " + result);

                // The response is expected as "code/...". For "1/..." the code is "1". A reply
                // without a slash becomes the code as a whole.
                String[] toks = result.split("/");
                String code = toks[0];

                if (code.equals("1")) { // 1 = OPEN/LIVE

                    Log.i(loginTag,"GetDungeonInfosTask dungeon LIVE");

                } else { // otherwise CLOSE/WAITING

                    Log.i(loginTag,"GetDungeonInfosTask dungeon WAIT");

                }
            } else {
                Utils.showToast(getContext(), "Error with the request, try again...");
            }
        }
    }

    private class FirstLoginAttempt extends AsyncTask<Void, Void, Void> {

        /**
         * Counted in one-second sleeps, so the wait for the Google Play name is at most about 15
         * seconds before guest login.
         */
        int timeOut = 15;

        // wait up to timeOut seconds for the player name to arrive
        @Override
        protected Void doInBackground(Void... params) {
            // Exits as soon as GetAccountData's callback sets the name, so a fast sign-in doesn't
            // wait out the full timeout.
            while (timeOut > 0  &&  playerUser == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeOut--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread. A name that arrives after the timeout is ignored here,
            // because the guest path has already been chosen.
            if (getActivity() == null)
                return;
            if (playerUser == null)
                GuestLogin();
            else
                AskServer();
        }
    }
}
