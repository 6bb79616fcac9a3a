/*
 * Runs a timed Bible quiz screen: it loads one category's questions from Firebase Realtime
 * Database, shows each with four options, scores a correct pick by the seconds left on a 30-second
 * timer, and in "perguntasrank" mode writes every answer and score to the user's database node.
 * Control starts in onCreate, which reads preferences and intent extras and starts loadQuestions.
 * Its listener calls loadQuestion and startCountdown, and the countdown then calls
 * startAnswerTimer. A tap on an option goes through the adapter listener built in setupAdapter,
 * which stops the timer, scores the answer and reveals the answer card. The fab then calls
 * onNextClick, which moves questionIndex on. The fields questionIndex, remainingSeconds, timer,
 * answerable, localScore and totalPoints are shared by all of these steps.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.bible.ui.AppUtils;
import app.bible.ui.QuizAdapter;
import app.model.QuizQuestion;
import model.TriviaQuestion;

import database.BibleDatabaseHelper;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CircularTextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class GamePerguntasActivity extends AppCompatActivity {
     /**
      * Preferences file "Options", read in onCreate for the no-ads purchase flag, theme mode and
      * Bible version.
      */
     private SharedPreferences prefs;
     String gameMode, category, fillColor, accentColor;
     private DatabaseReference database;
     FirebaseUser user;
     /**
      * Seconds left on the answer timer, updated every 10 ms tick and forced to 0 when time runs
      * out; the option click handler reads it to score the answer and to tell a timeout from a
      * real correct pick.
      */
     double  remainingSeconds;
     Boolean noAds;
     int answerColor,numberColor;
     String[] books;
     ProgressBar loadingBar,timerBar;
     TextView scoreText, timerText, bookText, verseText, countdownText, localPointsText;
     TextView questionText,levelText;
     FloatingActionButton fab;
     Integer localScore,totalPoints, mode;
     RecyclerView cardList;
     LinearLayout countdownLayout;
     private FirebaseAnalytics analytics;
     ImageView checkIcon;
     CircularTextView option1, option2, option3, option4;
     CardView answerCard;
     String bibleVersion;
     BibleDatabaseHelper dbHelper;
     private InterstitialAd interstitialAd;
      private RewardedAd rewardedAd;
      /**
       * Chance, out of 10, of showing an interstitial at a stage start; remote config key
       * "ninterstitial" can override the default of 6 in onCreate.
       */
      Integer adFrequency = 6;
     CountDownTimer timer = null, introTimer = null;
     /**
      * Cleared once an answer is scored so further taps on options are ignored, and set again by
      * loadQuestion for the next question.
      */
     public boolean answerable = true;
     /**
      * Points per remaining second for a correct answer, so a full 30 seconds would be worth 3300.
      */
     int pointsPerSecond = 110;
     /**
      * questionIndex is the zero-based current question: 0 to 15 are played, and 16 ends the game
      * in onNextClick. countdown is the value shown by the pre-question countdown.
      */
     int earnedPoints = 0, countdown = 3, questionIndex = 0;
     /**
      * Cursor kept from the last verse query in getVerseText, which closes it after reading all
      * rows.
      */
     Cursor cursor;
     /**
      * Questions for the current category and mode, replaced each time the Firebase listener
      * fires.
      */
     private List<TriviaQuestion> questions;
     /**
      * Four answer rows for the current question, rebuilt by loadQuestion and handed to every new
      * QuizAdapter.
      */
     private List<QuizQuestion> answers;
     private QuizAdapter adapter;

     /**
      * Called by the fab after an answer is shown. It advances to the next question, pauses at
      * stage boundaries, and hands the scores to the final screen after the sixteenth question.
      */
     private void onNextClick(View view) {
         questionIndex+=1;
         // Indices 4, 8 and 12 start a new group of four, so a stage-complete dialog asks whether
         // to continue before that question is shown.
         if (questionIndex==4 || questionIndex==8 || questionIndex==12) {
             showStageComplete(questionIndex);
         }
         else if (questionIndex==16) {
             // The extras use the same keys that onCreate reads, so the final screen receives the
             // game mode, category and both point totals.
             Intent intent = new Intent(GamePerguntasActivity.this, GameFinalActivity.class);
             Bundle bundle = new Bundle();
             bundle.putString("tipo", category);
             bundle.putString("modojogo", gameMode);
             bundle.putInt("totalpontos", totalPoints);
             bundle.putInt("totalpontoslocal", localScore);
             intent.putExtras(bundle);
             startActivity(intent);
             finish();
         } else {
             // Within a stage the next question is loaded and its timer starts at once, with no
             // countdown.
             showQuestion(questionIndex);
         }
     }

     /**
      * Loads a rewarded ad into rewardedAd for the second-chance offer after a wrong answer;
      * nothing is loaded when the user bought no-ads, and a failed load leaves the field null so
      * no offer is made.
      */
     private void loadRewardedAd() {
         if (!noAds) {
         AdRequest adRequest = new AdRequest.Builder().build();

         RewardedAd.load(GamePerguntasActivity.this, getString(R.string.banner_game),
                 adRequest, new RewardedAdLoadCallback() {
                     @Override
                     public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                         Log.d("MainActivity", loadAdError.getMessage());
                         rewardedAd = null;
                     }

                     @Override
                     public void onAdLoaded(@NonNull RewardedAd ad) {
                         rewardedAd = ad;
                         Log.d("MainActivity", "Ad was loaded.");
                     }
                 });
         }
     }
     /**
      * Builds a new QuizAdapter over the shared answers list and attaches it to cardList.
      * loadQuestion calls this for every question, so each question gets a fresh adapter and
      * listener.
      */
     private void setupAdapter() {
         adapter = new QuizAdapter(answers, GamePerguntasActivity.this);
         adapter.setListener(new QuizAdapter.QuizListener() {
             @Override
             public void onItemClick(int pos, View view) {
                 // Blocks double scoring: after an answer, or after the timeout auto-click, taps
                 // do nothing until loadQuestion runs.
                 if (!answerable) {
                     return;
                 }
                 try {
                     // The adapter's item view carries three tags: the right letter, the letter of
                     // this row, and a verse reference "book|chapter|verse" for the explanation.
                     String rightAnswer = view.getTag(R.string.about).toString();
                     String chosenAnswer = view.getTag(R.string.action_settings).toString();
                     String selectedVerse = view.getTag(R.string.menu_church).toString();
                     // For example "1|3|16" splits into three parts, so the card shows the text of
                     // chapter 3 verse 16 of the book whose name is taken from books at
                     // AppUtils.bookIndex("1"), labelled "<name> 3:16". With fewer than three
                     // parts the verse fields keep their old text.
                     String[] parts = (selectedVerse.split("\\|"));
                     Boolean acertou = true;
                     if (parts.length>=3) {
                         String bibleLivro = parts[0];
                         String bibleCapitulo = parts[1];
                         String bibleVersiculo = parts[2];
                         String acerto = getVerseText(bibleLivro,bibleCapitulo,bibleVersiculo);
                         verseText.setText(Html.fromHtml(acerto));
                         String bookName = books[AppUtils.bookIndex(bibleLivro)];
                         bookText.setText(String.format("%s %s:%s",bookName,bibleCapitulo,bibleVersiculo));
                  }

                     Drawable background = view.getBackground();
                     if (background instanceof ColorDrawable)
                         answerColor =  ((ColorDrawable) background).getColor();

                     TextView pergunta = (TextView) view.findViewById(R.id.perguntatitulo);
                     TextView numero = (TextView) view.findViewById(R.id.perguntanumber);
                     // Stores the number label's current text color before it may be set to white
                     // below.
                     numberColor = numero.getCurrentTextColor();

                     // Stopping the answer timer here keeps its onFinish from firing later and
                     // auto-clicking another option while the result is on screen.
                     if (timer!=null){
                         timer.cancel();
                     }
                     // Tone constants passed to ToneGenerator.startTone, each played for 150 ms; a
                     // failure to create the tone generator is ignored so scoring continues.
                     int correctSound = 24;
                     int wrongSound = 26;
                     // Compares the row's letter with the right letter. The timeout path also
                     // lands here, because the timer clicks the correct row.
                     if (rightAnswer.contentEquals(chosenAnswer)) {
                         view.setBackgroundColor(getResources().getColor(R.color.primary_green));
                         showAnswerIcon(true);
                         try {
                             ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                             toneGen.startTone(correctSound, 150);
                         }
                         catch (Exception e) {}
                         // Points are remainingSeconds times 110, rounded: 12.34 s gives 1357.4,
                         // stored as 1357. A timeout has remainingSeconds 0, so it earns 0.
                         earnedPoints = calculatePoints(remainingSeconds,pointsPerSecond);
                         // no time left means the answer was picked automatically
                         if (remainingSeconds==0){
                             // Recorded as a miss in the database even though the correct row was
                             // clicked, because the player did not choose it.
                             acertou = false;
                         }
                         // Counts the points for this answer up from zero, then counts the running
                         // score from its old value to the new one, both over one second.
                         animateCounter(0,earnedPoints,localPointsText,1000);
                         int oldScoreValue = localScore;
                         int newScoreValue = localScore + earnedPoints;
                         animateCounter(oldScoreValue,newScoreValue,scoreText,1000);
                         localScore = newScoreValue;
                         totalPoints = totalPoints + earnedPoints;
                         // Only ranked games are saved; the question key is the zero-padded
                         // number, for example index 4 is stored under "005".
                         if (gameMode.contentEquals("perguntasrank"))
                            saveAnswer(totalPoints,localScore,formatQuestionNumber(questionIndex),acertou,chosenAnswer,remainingSeconds,earnedPoints);
                         // Locks the options and slides up the answer card holding the fab that
                         // leads to the next question.
                         answerable = false;
                         Animation animation = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_up);
                         answerCard.startAnimation(animation);
                         answerCard.setVisibility(View.VISIBLE);
                     } else {
                         // A wrong pick in a ranked game, with a rewarded ad loaded, first offers
                         // to watch the ad for another try; otherwise the wrong answer is scored
                         // straight away in the else branch.
                         if (rewardedAd!=null && gameMode.contentEquals("perguntasrank")) {
                             AlertDialog.Builder noAnswer = new AlertDialog.Builder(GamePerguntasActivity.this);
                             noAnswer.setTitle(getString(R.string.reward_dialog_title)).setMessage(getString(R.string.reward_dialog_subtitle));
                             // The timer was already cancelled above, so the question waits
                             // without a clock while the dialog is open.
                             noAnswer.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     // Checked again because the ad may have been used or cleared
                                     // between showing the dialog and the tap.
                                     if (rewardedAd != null) {
                                         rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                             @Override
                                             public void onAdShowedFullScreenContent() {
                                                 Log.d("MainActivity", "Ad was shown.");
                                                 // The ad object is single-use, so the field is
                                                 // cleared once it has been shown and the offer is
                                                 // not made again with it.
                                                 rewardedAd = null;
                                             }

                                             @Override
                                             public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                 Log.d("MainActivity", "Ad failed to show.");
                                             }

                                             @Override
                                             public void onAdDismissedFullScreenContent() {
                                                 Log.d("MainActivity", "Ad was dismissed.");
                                             }
                                         });
                                         rewardedAd.show(GamePerguntasActivity.this, new OnUserEarnedRewardListener() {
                                             @Override
                                             public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                 Log.d("MainActivity", "The user earned the reward. " + rewardItem.getType());
                                                 // The reward reloads the same question: loadQuestion
                                                 // sets answerable again and showQuestion starts a
                                                 // new timer or countdown. Without the reward nothing
                                                 // here changes, and answerable was never cleared, so
                                                 // the options stay tappable.
                                                 showQuestion(questionIndex);
                                             }
                                         });

                                     } else {
                                         Log.d("MainActivity", "The rewarded ad wasn't ready yet.");
                                     }
                                 }
                             }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     // Declining the ad scores the pick as wrong, the same as the
                                     // branch below with no ad offer.
                                     try {
                                         ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                                         toneGen.startTone(wrongSound, 150);
                                     }
                                     catch (Exception e) {}
                                     view.setBackgroundColor(getResources().getColor(R.color.primary_red));
                                     pergunta.setTextColor(getResources().getColor(R.color.white));
                                     numero.setTextColor(getResources().getColor(R.color.white));
                                     // Highlights the correct row in green by looking up its
                                     // on-screen view from the right letter.
                                     View vLive = cardList.getLayoutManager().findViewByPosition(positionOf(rightAnswer));
                                     // findViewByPosition can return null when that row is not
                                     // laid out, so the highlight is skipped instead of aborting
                                     // the rest of the scoring.
                                     try {
                                         vLive.setBackgroundColor(getResources().getColor(R.color.primary_green));
                                     }
                                     catch (Exception e) {}
                                     showAnswerIcon(false);
                                     // A wrong answer earns zero points, so the score stays the
                                     // same, but both counters are still redrawn.
                                     earnedPoints = 0;
                                     // The seconds left are taken at the moment of the pick and
                                     // saved as the answer time.
                                     double tempSeconds = remainingSeconds;
                                     animateCounter(0,earnedPoints,localPointsText,1000);
                                     int oldScoreValue = localScore;
                                     int newScoreValue = localScore + earnedPoints;
                                     animateCounter(oldScoreValue,newScoreValue,scoreText,1000);
                                     localScore = newScoreValue;
                                     totalPoints = totalPoints + earnedPoints;
                                     // Saved as a miss with the chosen letter, so the database
                                     // shows which wrong option was picked.
                                     if (gameMode.contentEquals("perguntasrank"))
                                        saveAnswer(totalPoints, localScore, formatQuestionNumber(questionIndex), false, chosenAnswer, tempSeconds, earnedPoints);
                                     // Locks the options and reveals the answer card, as in the
                                     // correct case.
                                     answerable = false;
                                     Animation animation = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_up);
                                     answerCard.startAnimation(animation);
                                     answerCard.setVisibility(View.VISIBLE);
                                 }
                             }).show();

                         } else {
                             // Wrong answer with no ad offer: red row, green correct row, cross
                             // icon, zero points.
                             try {
                                 ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                                 toneGen.startTone(wrongSound, 150);
                             }
                             catch (Exception e) {}
                             view.setBackgroundColor(getResources().getColor(R.color.primary_red));
                             pergunta.setTextColor(getResources().getColor(R.color.white));
                             numero.setTextColor(getResources().getColor(R.color.white));
                             // Unlike the dialog path, a null view here throws, and the outer
                             // catch then skips the remaining steps.
                             View vLive = cardList.getLayoutManager().findViewByPosition(positionOf(rightAnswer));
                             vLive.setBackgroundColor(getResources().getColor(R.color.primary_green));
                             showAnswerIcon(false);
                             // Zero points again; the counters are redrawn with unchanged values.
                             earnedPoints = 0;
                             double tempSeconds = remainingSeconds;
                             animateCounter(0,earnedPoints,localPointsText,1000);
                             int oldScoreValue = localScore;
                             int newScoreValue = localScore + earnedPoints;
                             animateCounter(oldScoreValue,newScoreValue,scoreText,1000);
                             localScore = newScoreValue;
                             totalPoints = totalPoints + earnedPoints;
                             // In ranked mode the miss is saved with the time left when the pick
                             // was made.
                             if (gameMode.contentEquals("perguntasrank"))
                                 saveAnswer(totalPoints, localScore, formatQuestionNumber(questionIndex), false, chosenAnswer, tempSeconds, earnedPoints);
                             // Locks further taps and shows the answer card so the player can
                             // continue with the fab.
                             answerable = false;
                             Animation animation = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_up);
                             answerCard.startAnimation(animation);
                             answerCard.setVisibility(View.VISIBLE);

                         }
                    }
                 }
                 catch (Exception e) {}

             }

             @Override
             public void onItemLongClick(int pos, View view) {
                 // Long presses are only logged.
                 Log.d("Pergunta", "onItemLongClick pos = " + pos);
             }
         });

         // Replaces whatever adapter the list had before, together with its listener.
         cardList.setAdapter(adapter);
     }

     /**
      * Maps an answer letter to its row position in the list: "a" to 0 through "d" to 3.
      */
     private int positionOf(String answer) {
         switch (answer) {
             case "a":
                 return 0;
             case "b":
                 return 1;
             case "c":
                 return 2;
             case "d":
                 return 3;
         }
         // Any other value, including an unexpected right-answer letter, falls back to the first
         // row.
         return 0;
     }
     /**
      * Fills the four option rows and the question title for the given index, rebuilds the
      * adapter, updates the four progress circles and the difficulty label. Any exception, such as
      * an index beyond the loaded questions, is swallowed and leaves the screen as it was.
      */
     private void loadQuestion(int questionIndex) {
         try {
             // Reopens answering for the new question; this is the only place answerable becomes
             // true again.
             answerable = true;
             // The list is cleared and refilled in place, because the same list object is given to
             // each new adapter.
             answers.clear();
             questionText.setText(questions.get(questionIndex).titulo);
             // Each row carries its own letter, plus the question's right letter, explanation and
             // display number, so the adapter can tag each view with what the click handler needs.
             QuizQuestion p3 = new QuizQuestion();
             p3.pergunta = questions.get(questionIndex).a;
             p3.alternativa = "a";
             p3.explicacao = questions.get(questionIndex).explicacao;
             p3.rcerta = questions.get(questionIndex).rcerta;
             p3.perguntaNumero = formatQuestionNumber(questionIndex);
             answers.add(p3);
             Log.v("Pergunta 1",answers.get(0).pergunta);
             QuizQuestion p4 = new QuizQuestion();
             p4.pergunta = questions.get(questionIndex).b;
             p4.alternativa = "b";
             p4.rcerta = questions.get(questionIndex).rcerta;
             p4.explicacao = questions.get(questionIndex).explicacao;
             p4.perguntaNumero = formatQuestionNumber(questionIndex);
             answers.add(p4);
             Log.v("Pergunta 2",answers.get(1).pergunta);
             QuizQuestion p5 = new QuizQuestion();
             p5.pergunta = questions.get(questionIndex).c;
             p5.alternativa = "c";
             p5.rcerta = questions.get(questionIndex).rcerta;
             p5.explicacao = questions.get(questionIndex).explicacao;
             p5.perguntaNumero = formatQuestionNumber(questionIndex);
             answers.add(p5);
             Log.v("Pergunta 3",answers.get(2).pergunta);
             QuizQuestion p6 = new QuizQuestion();
             p6.pergunta = questions.get(questionIndex).d;
             p6.alternativa = "d";
             p6.rcerta = questions.get(questionIndex).rcerta;
             p6.explicacao = questions.get(questionIndex).explicacao;
             p6.perguntaNumero = formatQuestionNumber(questionIndex);
             answers.add(p6);
             Log.v("Pergunta 4",answers.get(3).pergunta);
             // A fresh adapter with a new click listener is attached for each question.
             setupAdapter();
             adapter.notifyDataSetChanged();

             // The four circles show progress within a stage: the first question of a stage fills
             // one circle with the accent color, and each later question fills one more, up to all
             // four at indices 3, 7, 11 and 15.
             if (questionIndex==0 || questionIndex==4 || questionIndex==8 || questionIndex==12){
                styleOption(option1, accentColor,R.color.white,accentColor);
                styleOption(option2, fillColor,R.color.black,fillColor);
                styleOption(option3, fillColor,R.color.black,fillColor);
                styleOption(option4, fillColor,R.color.black,fillColor);
             }

             if (questionIndex==1 || questionIndex==5 || questionIndex==9 || questionIndex==13) {
                 styleOption(option1, accentColor,R.color.white,accentColor);
                 styleOption(option2, accentColor,R.color.white,accentColor);
                 styleOption(option3, fillColor,R.color.black,fillColor);
                 styleOption(option4, fillColor,R.color.black,fillColor);
              }

             if (questionIndex==2 || questionIndex==6 || questionIndex==10 || questionIndex==14) {
                 styleOption(option1, accentColor,R.color.white,accentColor);
                 styleOption(option2, accentColor,R.color.white,accentColor);
                 styleOption(option3, accentColor,R.color.white,accentColor);
                 styleOption(option4, fillColor,R.color.black,fillColor);
              }

             if (questionIndex==3 || questionIndex==7 || questionIndex==11 || questionIndex==15) {
                 styleOption(option1, accentColor,R.color.white,accentColor);
                 styleOption(option2, accentColor,R.color.white,accentColor);
                 styleOption(option3, accentColor,R.color.white,accentColor);
                 styleOption(option4, accentColor,R.color.white,accentColor);
             }

             // Sets the difficulty name for the current question's stage.
             String nivel = difficultyLabel(questionIndex);
             levelText.setText(nivel);
         }
         catch (Exception e) {}
     }

     /**
      * Styles one progress circle with a 1-pixel stroke, a text color resource and a solid fill,
      * with colors given as strings such as accentColor.
      */
     private void styleOption(CircularTextView option, String stroke, int color, String background) {
         option.setStrokeWidth(1);
         option.setStrokeColor(stroke);
         option.setTextColor(color);
         // The resource id is resolved to a real color here; this call runs last, so it sets the
         // text color that is shown.
         option.setTextColor(getResources().getColor(color));
         option.setSolidColor(background);
     }
     /**
      * Puts the screen in its pre-question state: the countdown panel is visible on the theme's
      * primary color and the answer card is hidden.
      */
     private void resetPanel() {
         // AppUtils.getAttrColor supplies the current theme's colorPrimary, so the panel matches
         // whichever theme onCreate applied.
         countdownLayout.setBackgroundColor(AppUtils.getAttrColor(GamePerguntasActivity.this, R.attr.colorPrimary));
         countdownLayout.setVisibility(View.VISIBLE);
         answerCard.setVisibility(View.INVISIBLE);
     }

     /**
      * Shows a green check or a red cross on the answer card, depending on whether the answer
      * counts as valid.
      */
     private void showAnswerIcon (Boolean answerIsValid) {
         // Makes the verse text scrollable, since a verse range can be longer than the card.
         verseText.setMovementMethod(new ScrollingMovementMethod());
         if (answerIsValid) {
             VectorDrawableCompat checkDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_black_24dp, getTheme());
             checkIcon.setImageDrawable(checkDrawable);
             checkIcon.setColorFilter(ContextCompat.getColor(GamePerguntasActivity.this, R.color.primary_green), PorterDuff.Mode.SRC_IN);

         } else {
             VectorDrawableCompat closeDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_close_black_24dp, getTheme());
             checkIcon.setImageDrawable(closeDrawable);
             checkIcon.setColorFilter( ContextCompat.getColor(GamePerguntasActivity.this, R.color.primary_red), PorterDuff.Mode.SRC_IN);

         }
     }

     /**
      * Asks between stages whether to go on. perguntaId is the index of the next question, so
      * stageLabel names the stage just finished; for example 4 gives the easy label.
      */
     protected void showStageComplete(int perguntaId) {
         String stageText = stageLabel(perguntaId);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(String.format("%s %s",stageText,getString(R.string.tab_jogos_completo)))
                 .setMessage(getString(R.string.tab_jogos_avancar))
                 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // Continuing shows the question at the current index; since it is a stage
                         // start, showQuestion may first show an interstitial and then runs the
                         // countdown.
                         showQuestion(questionIndex);
                     }
                 })
                 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // Declining leaves the game through the normal back navigation.
                         onBackPressed();
                     }
                 })
                 .show();


     }

     /**
      * Loads an interstitial into interstitialAd unless no-ads was bought; a failed load leaves
      * the field null, and showInterstitial then goes straight to the countdown.
      */
     protected void loadInterstitial() {
         if (!noAds) {
             try {
                 AdRequest adRequest = new AdRequest.Builder().build();
                 InterstitialAd.load(this, getString(R.string.bannersinterstitial), adRequest,
                         new InterstitialAdLoadCallback() {
                             @Override
                             public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                 Log.i("MainActivity", loadAdError.getMessage());
                                 interstitialAd = null;
                             }

                             @Override
                             public void onAdLoaded(@NonNull InterstitialAd ad) {
                                 interstitialAd = ad;
                                 Log.i("MainActivity", "onAdLoaded");
                             }
                         });
             }
             catch (Exception e) {}
         }
     }

     /**
      * Shows the loaded interstitial and starts the countdown only after it is dismissed or fails
      * to show, so the timer does not run behind the ad. With no ad loaded, the countdown starts
      * at once.
      */
     public void showInterstitial() {
         if (!noAds) {
             if (interstitialAd != null) {
                 interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                     @Override
                     public void onAdShowedFullScreenContent() {
                         // An interstitial can be shown only once, so the reference is dropped as
                         // soon as it is on screen.
                         interstitialAd = null;
                         Log.d("MainActivity", "The ad was shown.");
                     }

                     @Override
                     public void onAdFailedToShowFullScreenContent(AdError adError) {
                         Log.d("MainActivity", "The ad failed to show.");
                         // A failed show still has to start the next question, or the game would
                         // stall.
                         loadingBar.setVisibility(View.INVISIBLE);
                         startCountdown();

                     }

                     @Override
                     public void onAdDismissedFullScreenContent() {
                         Log.d("MainActivity", "The ad was dismissed.");
                         loadingBar.setVisibility(View.INVISIBLE);
                         startCountdown();
                     }
                 });
                 interstitialAd.show(GamePerguntasActivity.this);
             } else {
                 // No ad is ready, so play continues at once.
                 loadingBar.setVisibility(View.INVISIBLE);
                 startCountdown();
             }
         }
     }

     /**
      * Cancels only the answer timer; it is called from onDestroy.
      */
     private void cancelTimer() {
         if (timer != null)
             timer.cancel();
     }


     /**
      * Returns the points for a correct answer as seconds times the per-second rate, rounded to
      * the nearest integer.
      */
     protected int calculatePoints(double seconds, int maxPointsPerSecond) {
         // The product is cast to float, so Math.round returns an int; for example 0.5 s at 110
         // gives 55.
         return Math.round((float) (seconds * maxPointsPerSecond));
     }
     /**
      * Returns the verse text for a book, chapter and verse, or for a range such as "5-7", joined
      * into one string of all matching rows. If the query fails before any row is read, the result
      * is empty.
      */
     public String getVerseText(String livro, String capitulo, String versiculo) {
         String text = "";
         // Each call builds a new helper and runs createDatabase and openDatabase, ignoring their
         // failures; the query then depends on getWritableDatabase succeeding.
         dbHelper = new BibleDatabaseHelper(this);
         try {
             dbHelper.createDatabase();
         } catch (IOException ioe) {}
         try {
             dbHelper.openDatabase();
         } catch (SQLException sqle) {}
         try {
             SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
             // A verse value with a hyphen, such as "5-7", becomes a range query from "5" to "7"
             // in the same chapter; a single verse uses the equality query.
             String[] range = versiculo.split("-");
             // values are bound as arguments instead of being placed in the SQL text
             String selection = "livro = ? and capitulo = ? and versiculo = ?";
             String[] selectionArgs = {livro, capitulo, versiculo};
             if (range.length >= 2) {
                 selection = "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )";
                 selectionArgs = new String[]{livro, capitulo, range[0], range[1]};
             }
             String[] columns = {"texto", "capitulo", "versiculo", "livro"};
             // The same four columns are requested in both cases, but only the first one, texto,
             // is read below.
             cursor = sqlDB.query("bible", columns, selection, selectionArgs, null, null, null);
             for (int i = 0; i < cursor.getCount(); i++) {
                 cursor.moveToPosition(i);
                 // Each row's text is cleaned before being appended: U+FFFD is replaced with à,
                 // "{~}" markers are removed, and anything between <n> and </n> is emptied while
                 // the tags themselves stay.
                 text = text + cursor.getString(0).replace("\ufffd","\u00e0").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","");
             }
             // The cursor is closed only on success; an exception thrown earlier skips this call.
             cursor.close();
         } catch (Exception e) {}
         // Callers pass the result to Html.fromHtml, so the markup left in the text is rendered.
         return text;
     }
     /**
      * Sets up the screen in this order: preferences and theme before the layout is inflated, then
      * ads, remote config, intent extras, Firebase handles, view bindings and colors, and finally
      * the adapter and the question load that starts the game.
      */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         BackupManager bk = new BackupManager(this);

         // Mode 0 opens the preferences file private to the app.
         prefs = getSharedPreferences("Options",0);
         SharedPreferences.Editor savePrefs = prefs.edit();

         // When compra_noads is true, the ad loaders and showInterstitial do nothing, and stage
         // starts go straight to the countdown.
         noAds = prefs.getBoolean("compra_noads",false);

         mode = prefs.getInt("modo",0);
         bibleVersion = prefs.getString("versaob",getString(R.string.versaob));
         books = AppUtils.getBookNames(bibleVersion,this);

         // The theme must be set before setContentView so the inflated views pick it up; mode 0
         // keeps the manifest theme.
         if (mode>=1)
             setTheme(AppUtils.getThemeId(mode,true));

         // Inflates the game layout, so the view lookups below can run.
         setContentView(R.layout.activity_game_perguntas);

         // The ad loaders run here and again at the end of onCreate; each later load replaces the
         // stored ad.
         loadInterstitial();
         loadRewardedAd();

         LinearLayout panel = (LinearLayout) findViewById(R.id.respotaPainel);

         try {
             FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
             try {
                 // The remote value must be a whole number; an empty value keeps the default of 6,
                 // and text that does not parse is caught and also keeps it.
                 String configFrequency = mFirebaseRemoteConfig.getString("ninterstitial");
                 if (!configFrequency.isEmpty()) {
                     adFrequency = Integer.valueOf(mFirebaseRemoteConfig.getString("ninterstitial"));
                 }
             } catch (Exception e) {}
         } catch (Exception e) {}

         // Both point totals default to 0 when no extras arrive; extras from an earlier screen
         // carry the totals over.
         Bundle extras = getIntent().getExtras();
         totalPoints = 0;
         localScore = 0;
         this.analytics = FirebaseAnalytics.getInstance(this);

         if (extras != null) {
             gameMode = extras.getString("modojogo", "perguntastreino");
             category = extras.getString("tipo", "arca");
             totalPoints = extras.getInt("totalpontos", 0);
             localScore = extras.getInt("totalpontoslocal", 0);
             // perguntainicial is the last question already played, so it is incremented to get
             // the next index: the default -1 starts at question 0, and 3 resumes at index 4.
             questionIndex = extras.getInt("perguntainicial", -1);
             questionIndex+=1;

             try {
                 Bundle params = new Bundle();
                 params.putString("item_id", category);
                 analytics.logEvent("game", params);
             } catch (Exception e) {}
         }

         loadingBar = (ProgressBar) findViewById(R.id.progressBar);
         timerBar = (ProgressBar) findViewById(R.id.progressBarTimer);
         loadingBar.setVisibility(View.VISIBLE);

         FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();

         user = mFirebaseAuth.getCurrentUser();
         // The game database instance is selected by the URL constant held in GameMainActivity.
         database = FirebaseDatabase.getInstance(GameMainActivity.GAMEDBURL).getReference();
         answers = new ArrayList<>();

         // view bindings
         answerCard = (CardView) findViewById(R.id.respostaLinear);
         fab = (FloatingActionButton) findViewById(R.id.fab);
         localPointsText = (TextView) findViewById(R.id.pontosLocal);
         bookText = (TextView) findViewById(R.id.livroCerto);
         verseText = (TextView) findViewById(R.id.textoCerto);
         checkIcon = (ImageView) findViewById(R.id.check);
         countdownLayout = (LinearLayout) findViewById(R.id.countdownLinear);
         countdownText = (TextView) findViewById(R.id.soundTextview);
         fab.setOnClickListener(this::onNextClick);
         option1 = (CircularTextView) findViewById(R.id.img_1);
         option2 = (CircularTextView) findViewById(R.id.img_2);
         option3 = (CircularTextView) findViewById(R.id.img_3);
         option4 = (CircularTextView) findViewById(R.id.img_4);
         scoreText = (TextView) findViewById(R.id.pontuacao);
         timerText = (TextView) findViewById(R.id.timer);
         questionText = (TextView) findViewById(R.id.pergunta);
         // Theme modes 1 and 15 get black panels behind the question; all others get a white
         // panel.
         if (mode==1 || mode==15 ) {
             panel.setBackgroundColor(Color.BLACK);
             questionText.setBackgroundColor(Color.BLACK);
         } else {
             panel.setBackgroundColor(Color.WHITE);
         }
         levelText = (TextView) findViewById(R.id.level);
         animateCounter(0,localScore,scoreText,500);

         // The theme accent color int becomes an ARGB hex string, for example 0xFF6200EE gives
         // "#ff6200ee", in the form styleOption expects.
         accentColor = "#" + Integer.toHexString(AppUtils.getAttrColor(this, R.attr.colorAccent));
         // Used for both stroke and fill of circles for questions not yet reached in the stage.
         fillColor = "#00ff001C";

         // recycler view configuration
         RecyclerView.LayoutManager layoutManager = null;
         cardList = (RecyclerView) findViewById(R.id.cardList);

         cardList.setHasFixedSize(true);
         // A one-column grid in vertical orientation lays the four options out as a single
         // vertical list.
         layoutManager = new GridLayoutManager(this, 1);
         ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
         cardList.setLayoutManager(layoutManager);

         if (AppUtils.isDarkTheme(mode)) {
             countdownText.setTextColor(Color.WHITE);
             TextView texto = (TextView) findViewById(R.id.preparese);
             texto.setTextColor(Color.WHITE);
         }

         // Starts with the countdown panel visible and the answer card hidden before any data
         // arrives.
         resetPanel();
         // An adapter is attached before the questions load, and loadQuestion replaces it later.
         setupAdapter();

         // The question load drives the rest of the flow: its listener shows the first question
         // and starts the countdown.
         loadQuestions();
         loadInterstitial();
         loadRewardedAd();

     }

     /**
      * Subscribes to the question set for the device language, category and game mode, and starts
      * play when the data arrives.
      */
     private void loadQuestions() {
         // Only Portuguese and Spanish have their own question sets; every other language uses the
         // English set.
         String country = Locale.getDefault().getLanguage();
         String resources = "en";
         if (country.contentEquals("pt"))
             resources = "pt";

         if (country.contentEquals("es"))
             resources = "es";

         // Questions are read from jogos/temas/<language>/<category>/<gameMode>.
         DatabaseReference drefquiz = database.child("jogos").child("temas").child(resources).child(category).child(gameMode);
         loadingBar.setVisibility(View.VISIBLE);
         // addValueEventListener keeps listening, so each later change at this path rebuilds the
         // list, reloads the current question and starts another countdown.
         drefquiz.addValueEventListener(new ValueEventListener() {
             @Override
             public void onCancelled(@NonNull DatabaseError databaseError) {
                 loadingBar.setVisibility(View.INVISIBLE);
             }

             @Override
             public void onDataChange(@NonNull DataSnapshot snapshot) {
                 Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
                 Log.v("Entrei","3");
                 // A new list replaces the old one, so data from an earlier callback is never
                 // mixed in.
                 questions = new ArrayList<>();
                 while (children.hasNext()) {
                     DataSnapshot child = children.next();
                     TriviaQuestion quizq = child.getValue(TriviaQuestion.class);
                     // Each question keeps its database key as perguntaid.
                     quizq.perguntaid = child.getKey();
                     Log.v("Pergunta",quizq.a);
                     questions.add(quizq);
                 }
                 // Shows the question at questionIndex, which onCreate may have set beyond 0 when
                 // resuming.
                 loadQuestion(questionIndex);
                 loadingBar.setVisibility(View.INVISIBLE);
                 // A first question or resumed game always begins with the three-second countdown.
                 startCountdown();
             }
         });

     }
     /**
      * Hides the answer card and loads the current question; stageid is used only to decide how
      * the question starts. Stage starts go through an optional interstitial and the countdown,
      * and other questions start the answer timer at once.
      */
     private void showQuestion(int stageid) {
         Animation animation = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_down);
         answerCard.startAnimation(animation);
         answerCard.setVisibility(View.INVISIBLE);
         // The question shown is always questionIndex, not the stageid argument.
         loadQuestion(questionIndex);

         // Stage starts at indices 4, 8 and 12 may show an interstitial first.
         if (stageid==4 || stageid==8 || stageid==12) {
             if (!noAds) {
                 // n is 1 to 10, so with adFrequency 6 values 1 to 6 show the ad, a 60% chance; 0
                 // never shows it and 10 or more always does.
                 int n = new Random().nextInt(10) + 1;
                 if (n <= adFrequency)
                     showInterstitial();
                 else {
                     loadingBar.setVisibility(View.INVISIBLE);
                     startCountdown();
                 }
              }
             else {
                 loadingBar.setVisibility(View.INVISIBLE);
                 startCountdown();
             }
         } else {
             // Within a stage the answer timer starts immediately, without the countdown.
             startAnswerTimer();
         }
     }
     /**
      * Names the stage that ends at the given one-based boundary: 1 to 4 easy, 5 to 8 moderate, 9
      * to 12 hard, 13 to 16 very hard. Anything else, including values under 1, falls into the
      * first range or the easy default.
      */
     private String stageLabel(int stageid) {
         if (stageid<=4)
             return getString(R.string.tab_jogos_facil);
         else if(stageid>=5 && stageid<=8)
             return getString(R.string.tab_jogos_moderado);
         else if(stageid>=9 && stageid<=12)
             return getString(R.string.tab_jogos_dificil);
         else if(stageid>=13 && stageid<=16)
             return getString(R.string.tab_jogos_muitodi);
         else
             return getString(R.string.tab_jogos_facil);
     }
     /**
      * Same four labels as stageLabel but for zero-based indices: 0 to 3 easy, 4 to 7 moderate, 8
      * to 11 hard, 12 to 15 very hard. Negative values count as easy, and anything above 15 falls
      * back to easy.
      */
     private String difficultyLabel(int questionIndex) {
         if (questionIndex<=3)
             return getString(R.string.tab_jogos_facil);
         else if(questionIndex>=4 && questionIndex<=7)
             return getString(R.string.tab_jogos_moderado);
         else if(questionIndex>=8 && questionIndex<=11)
             return getString(R.string.tab_jogos_dificil);
         else if(questionIndex>=12 && questionIndex<=15)
             return getString(R.string.tab_jogos_muitodi);
         else
             return getString(R.string.tab_jogos_facil);
     }
     /**
      * Shows the countdown panel and runs a four-second countdown in one-second steps with a tone
      * on each tick, then hides the panel and starts the answer timer.
      */
     private void startCountdown() {
         countdownLayout.setVisibility(View.VISIBLE);
         countdown = 3;
         // Each tick shows the current value of countdown and then lowers it, starting from 3;
         // onFinish sets the text to 0 whatever value was reached.
         introTimer = new CountDownTimer(4000, 1000) {
             @Override
             public void onTick(long millisUntilFinished) {
                 long secondsUntilFinished = millisUntilFinished / 1000;
                 int count = 44;
                 try {
                     ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                     toneGen.startTone(count, 150);
                 }
                 catch (Exception e) {}

                 // Shows the value before it is lowered, so the first tick shows 3.
                 countdownText.setText(String.format("%d", countdown));
                 countdown--;

             }

             @Override
             public void onFinish() {
                 // The answer timer starts only when the countdown finishes, so the 30 seconds
                 // begin once the panel is gone.
                 countdownText.setText("0");
                 Animation animation = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_down);
                 countdownLayout.startAnimation(animation);
                 countdownLayout.setVisibility(View.GONE);
                 startAnswerTimer();
             }
         }.start();
     }


     /**
      * Starts a 30-second answer timer that ticks every 10 ms. When it runs out, it clicks the
      * correct option with zero seconds left, so the answer is scored as a timeout.
      */
     private void startAnswerTimer() {

         // The bar works in milliseconds: its maximum and starting progress are both 30000.
         int progressBarValue = (int) (30000);
         timerBar.setMax(progressBarValue);
         timerBar.setProgress(progressBarValue);

         // Stored in the timer field, so the click handler and onDestroy can cancel it.
         timer = new CountDownTimer(progressBarValue,10) {
             @Override
             public void onTick(long millisUntilFinished) {
                 // Milliseconds are converted to fractional seconds; for example 12345 ms becomes
                 // 12.345.
                 remainingSeconds = millisUntilFinished / 1000.0d;
                 timerText.setText(String.format(getResources().getConfiguration().locale, "%.2f s", remainingSeconds));
                 // The bar moves in whole seconds: 12.345 s sets progress 12000 of 30000, while
                 // the text shows two decimals in the device locale's number format.
                 int progress = (int) (remainingSeconds);
                 timerBar.setProgress(progress * 1000);
             }

             @Override
             public void onFinish() {
                 // The click is posted to a Handler instead of being made inside onFinish itself.
                 final Handler h = new Handler();
                 h.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         // time is up: select the right answer with no time left
                         try {
                             // Forces zero seconds, whatever the last tick left, so the click
                             // handler treats this as a timeout worth 0 points and a miss.
                             remainingSeconds = 0;
                             // The correct row is found from the current question's right letter,
                             // through positionOf.
                             final int position = positionOf(questions.get(questionIndex).rcerta);
                             // The view holder can be null if the row is not bound, and that
                             // exception is swallowed, so no answer is recorded.
                             View v = cardList.findViewHolderForAdapterPosition(position).itemView;
                             v.performClick();
                        } catch (Exception e) {}
                     }
                 }, 1);
                 // Shows "0 s" once time is up, in place of the last tick's value.
                 timerText.setText("0 s");
             }
         }.start();
     }
     /**
      * Returns the one-based question number as three digits: index 0 gives "001" and 15 gives
      * "016".
      */
     public String formatQuestionNumber(int questionIndex) {
         // Zero padding keeps the answer keys in numeric order when sorted as strings.
         String numberAsString = "001";
         switch (questionIndex) {
             case 1:
                 numberAsString = "002";
                 break;
             case 2:
                 numberAsString = "003";
                 break;
             case 3:
                 numberAsString = "004";
                 break;
             case 4:
                 numberAsString = "005";
                 break;
             case 5:
                 numberAsString = "006";
                 break;
             case 6:
                 numberAsString = "007";
                 break;
             case 7:
                 numberAsString = "008";
                 break;
             case 8:
                 numberAsString = "009";
                 break;
             case 9:
                 numberAsString = "010";
                 break;
             case 10:
                 numberAsString = "011";
                 break;
             case 11:
                 numberAsString = "012";
                 break;
             case 12:
                 numberAsString = "013";
                 break;
             case 13:
                 numberAsString = "014";
                 break;
             case 14:
                 numberAsString = "015";
                 break;
             case 15:
                 numberAsString = "016";
                 break;
             // Negative indices and any index above 15 also map to "001".
             default:
                 numberAsString = "001";
                 break;
         }
         return numberAsString;
     }
     /**
      * Writes the player's email, overall score and category score, each also as a negative copy,
      * plus this answer's correctness, chosen letter, time and points under respostas/<question
      * number>. A missing signed-in user or any other failure is caught and nothing more is
      * written.
      */
     private void saveAnswer(Integer pontosGlobal, Integer pontosLocal, String perguntano, Boolean acertou, String resposta, double tempo, double ponto) {
         try {
             // Storing the negated score means ascending order on pontuacaon matches descending
             // order of score; for example 1357 is stored as -1357.
             Integer pontosGlobalNegativo = pontosGlobal * -1;
             Integer pontosLocalNegativo = pontosLocal * -1;
             // Every value is a separate setValue write under jogos/users/<uid>, so the writes are
             // not applied as one atomic update.
             database.child("jogos").child("users").child(user.getUid()).child("email").setValue(user.getEmail());
             database.child("jogos").child("users").child(user.getUid()).child("pontuacaop").setValue(pontosGlobal);
             database.child("jogos").child("users").child(user.getUid()).child("pontuacaon").setValue(pontosGlobalNegativo);
             database.child("jogos").child("users").child(user.getUid()).child(category).child("pontuacaop").setValue(pontosLocal);
             database.child("jogos").child("users").child(user.getUid()).child(category).child("pontuacaon").setValue(pontosLocalNegativo);
             // Per-question data sits under the category, so replaying a question in the same
             // category overwrites its earlier record.
             database.child("jogos").child("users").child(user.getUid()).child(category).child("respostas").child(perguntano).child("acerto").setValue(acertou);
             database.child("jogos").child("users").child(user.getUid()).child(category).child("respostas").child(perguntano).child("resposta").setValue(resposta);
             database.child("jogos").child("users").child(user.getUid()).child(category).child("respostas").child(perguntano).child("tempo").setValue(tempo);
             database.child("jogos").child("users").child(user.getUid()).child(category).child("respostas").child(perguntano).child("ponto").setValue(ponto);
         }
         catch (Exception e) {}
     }

     /**
      * Cancels the answer timer on destroy, so its onFinish cannot click a view after the activity
      * is gone.
      */
     @Override
     protected void onDestroy(){
         super.onDestroy();
         // Only the answer timer is cancelled here; the countdown timer is left to run out.
         cancelTimer();
     }
     /**
      * Animates an integer from start to target over the given milliseconds and writes each value
      * followed by the result suffix string; for example 0 to 1357 over 1000 ms counts up on the
      * given TextView.
      */
     private void animateCounter(int startNo, int targetNo, TextView counterTextView, int duration) {
         // With equal start and target, as for a wrong answer, the text is still set to that value
         // with the suffix.
         ValueAnimator animator = ValueAnimator.ofInt(startNo, targetNo);
         animator.setDuration(duration);
         animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

             @Override
             public void onAnimationUpdate(ValueAnimator valueAnimator) {
                 // Integer values are shown followed by the localized result word, separated by a
                 // space.
                 counterTextView.setText(String.format("%s %s", valueAnimator.getAnimatedValue().toString(), getString(R.string.tab_jogos_result)));
             }
         });

         animator.start();
     }
     @Override
     public void onPause() {
         super.onPause();
     }

     @Override
     public void onResume() {
         super.onResume();
     }

 }
