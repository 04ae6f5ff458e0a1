/*
 * Builds a chain of three SQLiteUpdater steps, each linked to its previous step, and records in
 * mSteps every onUpgrade and onDowngrade call the chain makes. The test checks that update and
 * downgrade run only the steps between the two versions, in order, and that update refuses a lower
 * target.
 */
package com.lorrirex.common.sql;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SQLiteUpdaterTest {
    /**
     * Shared by every Step of the test, so the list holds the calls of the whole chain in call
     * order.
     */
    private final List<String> mSteps = new ArrayList<>();

    /** Version N's updater: upgrading reaches N, downgrading undoes N. */
    private class Step extends SQLiteUpdater {
        private final int mVersion;

        Step(SQLiteUpdater prev, int version) {
            super(prev);
            mVersion = version;
        }

        /**
         * The first link has no previous step and a null Context, and is fixed at version 1.
         */
        Step() {
            super((android.content.Context) null);
            mVersion = 1;
        }

        @Override
        public int getVersion() {
            return mVersion;
        }

        @Override
        public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Logs the oldVersion this step received, so "up 1->2" shows step 2 started from the
            // version left by step 1.
            mSteps.add("up " + oldVersion + "->" + mVersion);
            return mVersion;
        }

        @Override
        public int onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mSteps.add("down " + mVersion + "->" + (mVersion - 1));
            return mVersion - 1;
        }
    }

    @Test
    public void chainRunsOnlyTheNeededStepsBothWays() {
        // Versions 1, 2 and 3, with step 3 at the head.
        SQLiteUpdater chain = new Step(new Step(new Step(), 2), 3);
        assertEquals(3, chain.update(null, 0, 3));
        // Starting from 1 skips step 1, adding only "up 1->2" and "up 2->3".
        assertEquals(3, chain.update(null, 1, 3));
        // Downgrading from 3 to 1 undoes steps 3 and 2 but not step 1, ending at version 1.
        assertEquals(1, chain.downgrade(null, 3, 1));
        assertEquals(Arrays.asList("up 0->1", "up 1->2", "up 2->3", "up 1->2", "up 2->3",
                "down 3->2", "down 2->1"), mSteps);
        try {
            chain.update(null, 3, 1);
            throw new AssertionError("update to a lower version must fail");
        } catch (IllegalArgumentException expected) {
        }
    }
}
