/*
 * Entry activity that shows no layout and only forwards to another screen. It reads the stored
 * sign-up progress and login flag from AppPreferences and picks the matching activity. For a
 * logged-in user at the home step, it reopens the last visited group board when one was saved.
 * Every path starts the next activity and finishes this one, and the paths other than the
 * logged-in home step also clear the task.
 */
package com.ixrovex.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrovex.android.activities.AccountActivationActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.activities.GroupTemplatesActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.InstructionScreenActivity;
import com.ixrovex.android.activities.LaunchScreenActivity;
import com.ixrovex.android.activities.SignUpActivity;
import com.ixrovex.android.activities.SignUpSuccessFullActivity;
import com.ixrovex.android.activities.SplashActivity;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startProcess();


    }

    private void startProcess() {
        // The saved progress value picks the screen where the user left the sign-up flow.
        // PROGRESS_DEFAULT_VALUE is read when none is stored.
        boolean v_flag_login_status = AppPreferences.getBoolean("prefs_is_logged_in", false, MainActivity.this);
        // Placeholder that each branch reaching the start block below replaces.
        Intent intent = new Intent();
        int progress = AppPreferences.getInt("prefs_login_sign_up", AppConstants.PROGRESS_DEFAULT_VALUE,MainActivity.this);
        if(progress == AppConstants.PROGRESS_DEFAULT_VALUE)
            intent = new Intent(MainActivity.this, LaunchScreenActivity.class);
        else if(progress == AppConstants.PROGRESS_SIGNUP_VALUE)
            intent = new Intent(MainActivity.this, SignUpActivity.class);
        else if(progress == AppConstants.PROGRESS_OPEN_EMAIL_TO_VERIFY_VALUE)
            intent = new Intent(MainActivity.this, SignUpSuccessFullActivity.class);
        else if(progress == AppConstants.PROGRESS_ACCOUNT_VERIFICATION_VALUE) {
            intent = new Intent(MainActivity.this, AccountActivationActivity.class);
        }else if(progress == AppConstants.PROGRESS_INSTRUCTION_SCREEN_VALUE){
            intent = new Intent(MainActivity.this, InstructionScreenActivity.class);
        }
        else if(progress == AppConstants.PROGRESS_GROUP_TEMPLATE_VALUE){
            intent = new Intent(MainActivity.this, GroupTemplatesActivity.class);
        }
        else if(progress == AppConstants.PROGRESS_HOME_VALUE ){
            // A stored home step without the logged-in flag falls back to the launch screen.
            if(v_flag_login_status){
                Intent homeIntent;
                String lastOpenedGroupID = AppPreferences.getString("prefs_last_group_visit_id","",MainActivity.this);
                // An empty saved group ID, which is the default, opens HomeActivity instead.
                if(lastOpenedGroupID.length()>0) {
                    homeIntent = new Intent(MainActivity.this, GroupBoardActivity.class);
                    // GroupBoardActivity receives the saved group ID and name as extras, along
                    // with the board type looked up for that group.
                    homeIntent.putExtra("groupID", lastOpenedGroupID);
                    homeIntent.putExtra("groupName", AppPreferences.getString("prefs_last_group_visit_name","",MainActivity.this));
                    homeIntent.putExtra("objectType",AppUtilityMethods.getLastOpenedBoardInGroup(lastOpenedGroupID,MainActivity.this));
                }else
                    homeIntent = new Intent(MainActivity.this, HomeActivity.class);
                // This path starts without the clear-task flags, so only this activity is
                // finished.
                startActivity(homeIntent);
                finish();

            }else
                intent = new Intent(MainActivity.this, LaunchScreenActivity.class);
        }else
            intent = new Intent(MainActivity.this, SplashActivity.class);
        // The home step of a logged-in user starts its own intent above and skips this block, so the
        // activity is finished there.
        if(progress != AppConstants.PROGRESS_HOME_VALUE || !v_flag_login_status) {
            // NEW_TASK together with CLEAR_TASK discards the activities already in the task before
            // the chosen screen starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // finishAffinity also finishes the activities below this one that share its affinity.
            finishAffinity();
        }
    }



}
