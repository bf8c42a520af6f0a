/*
 * Runs the start once and reports what it shows. start installs a game folder first if one is
 * given, opens the first game, waits until the player waits for an answer and then a sound's
 * length more, and then prints the page and the visible views and saves a screenshot. print walks
 * the window depth first and labels each button or text through name and drawable.
 */
package com.dorviren.mp3;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvovan.lib.TestSingletons;
import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.repository.Repository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The README's start (./run): the app in Robolectric as its host, with the stand-in server. It
 * presses Play on the launcher, lets the first page play, prints what the screen shows and writes
 * target/screen.png. The system property run.game may name a game folder: it is installed first
 * among the games, so Play opens it. Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends AppTestCase {

    @Test
    public void start() throws IOException {
        String folder = System.getProperty("run.game", "");
        if (!folder.isEmpty()) {
            install(new File(folder));
        }
        playGame(0);
        GamePlayer player = player();
        playUntil(player::isWaitingForAnswer);
        idle(SOUND_MS + 100);

        int page = player.getCurrentPhotoIndex();
        System.out.println("Activity: " + play.getClass().getName());
        System.out.println("Game: " + player.getGame().getName() + " (" + player.getGame().getPath() + ")");
        // The page number is printed one-based against the count of ready photos, so index 0 of 4
        // shows as "Page 1 of 4".
        System.out.println("Page " + (page + 1) + " of " + player.getGame().getAlbum().getReadyPhotos().size()
                + ": " + player.getPageActionDescription(page));
        View window = play.getWindow().getDecorView();
        print(window);

        // The bitmap takes the decor view's laid-out size, and in native graphics mode draw paints
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Copies the folder into the app's games folder under a name that sorts first. */
    private static void install(File folder) throws IOException {
        Path source = folder.toPath();
        Path target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/00_" + folder.getName()).toPath();
        // Files.walk gives each folder before what it holds, so copying a directory creates it
        // empty before its files are copied in. The source itself relativizes to an empty path and
        // so lands on target. Files.copy throws if a target already exists.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, target.resolve(source.relativize(file).toString()));
            }
        }
        // The Repository singleton is reset and initialized again so that getItem can find the
        // copied game by its target path; if it cannot, the assertion fails and names the folder.
        TestSingletons.reset(Repository.class);
        Repository.init(RuntimeEnvironment.getApplication());
        assertNotNull("no game in " + folder, Repository.getInstance().getItem(target.toString()));
    }

    /** The visible buttons and texts, in layout order. */
    private static void print(View view) {
        // A view that is not shown, or that has no visible area on screen, is skipped together
        // with all of its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Button is a TextView, so it has to be tested before the TextView branch. ImageButton is
        // not a Button, so it needs its own check and prints no text.
        if (view instanceof Button || view instanceof ImageButton) {
            String text = view instanceof Button ? " \"" + ((Button) view).getText() + "\"" : "";
            System.out.println("Button: " + name(view) + text + drawable(view));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("Text: " + name(view) + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId());
    }

    private static String drawable(View view) {
        if (!(view instanceof ImageButton) || ((ImageButton) view).getDrawable() == null) {
            return "";
        }
        // Robolectric's shadow records the resource the drawable was loaded from; 0 means there
        // was none, and then nothing is printed.
        int id = shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
        return id == 0 ? "" : " @drawable/" + view.getResources().getResourceEntryName(id);
    }
}
