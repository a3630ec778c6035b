package com.garrato.af_pub;

import static org.junit.Assert.assertArrayEquals;

import com.garrato.af_pub.plans.scripts.ScriptRowMapper;
import org.junit.Test;

/** Old plan files: three-field rows are widened to four fields, plain scripts get an empty tag. */
public class PlanRowsTest {
    @Test
    public void oldRowsAreWidened() {
        assertArrayEquals(new String[]{"a", "", "b", "c"},
                (String[]) new ScriptRowMapper(1).apply(new String[]{"a", "b", "c"}));
        assertArrayEquals(new String[]{"s", ""}, (String[]) new ScriptRowMapper(2).apply("s"));
    }
}
