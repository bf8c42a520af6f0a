/*
 * Tests Repository over the bundled games: the two folders copied under files/games, lookup by
 * path, the next item wrapping round, the store-id listing, author changes kept on disk, and
 * copying the bundle only once. Before each test TestSingletons.reset and ContentManager.init run.
 * freshRepository repeats them and builds a new Repository, so a second read comes from what was
 * written to disk, not from memory.
 */
package com.alvovan.lib.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvovan.lib.TestSingletons;
import com.alvovan.lib.enums.sharedPrefKey;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.DescriptionResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSingletons.reset();
        ContentManager.init(context);
    }

    private Repository freshRepository() {
        TestSingletons.reset();
        ContentManager.init(context);
        return Repository.init(context);
    }

    @Test
    public void servesTheBundledGamesInFolderOrder() {
        Repository repository = Repository.init(context);
        List<Game> games = repository.getItems();

        // Folder names give the order: 01_regular before 02_challenge.
        assertEquals(2, games.size());
        Game regular = games.get(0);
        Game challenge = games.get(1);
        assertEquals(new File(context.getFilesDir(), "games/01_regular").getAbsolutePath(), regular.getPath());
        assertSame(challenge, repository.getItem(challenge.getPath()));
        assertNull(repository.getItem("/nowhere"));
        assertSame(challenge, repository.getNextItem(regular.getPath()));
        // The item after the last one wraps round to the first.
        assertSame(regular, repository.getNextItem(challenge.getPath()));
        challenge.metaInfo.storePk = "42'42";
        // The regular game has no store id, so only the challenge's id appears, with its
        // apostrophe dropped.
        assertEquals("4242", repository.getInstalledGamesStoreIds());
    }

    @Test
    public void updatedAuthorIsSavedInTheGame() {
        Game game = Repository.init(context).getItems().get(0);
        DescriptionResponse.Data.Author author = new DescriptionResponse.Data.Author();
        author.setUserPk(7L);
        author.setFirstName("Ada");
        author.setIsFollowed(true);
        game.metaInfo.setAuthor(author);
        Repository.getInstance().updateGame(game);

        // The author comes back from a freshly built repository, so it must have been written to
        // disk.
        DescriptionResponse.Data.Author saved = freshRepository().getItem(game.getPath()).metaInfo.getAuthor();
        assertEquals(Long.valueOf(7), saved.getUserPk());
        assertEquals("Ada", saved.getFirstName());
        assertTrue(saved.isFollowed());
    }

    @Test
    public void bundledGamesAreCopiedOnlyOnce() {
        Repository.init(context);
        // The first init stores CACHE_EXISTS once the bundled games are copied.
        assertTrue(SharedPrefManager.getInstance().getBoolean(sharedPrefKey.CACHE_EXISTS.getValue()));
        File challenge = new File(context.getFilesDir(), "games/02_challenge");
        for (File file : challenge.listFiles()) {
            deleteTree(file);
        }
        // File.delete only removes an empty folder, so its contents are deleted first.
        assertTrue(challenge.delete());

        // With the flag set, a new repository does not copy the bundle again, so only the regular
        // game is left.
        assertEquals(1, freshRepository().getItems().size());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, which ends the recursion there.
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }
}
