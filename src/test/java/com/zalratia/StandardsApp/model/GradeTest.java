/*
 * Builds a Grade from JSON with Gson and checks the flat row list returned by
 * getGroupsAndObjectives. A Group header opens each run of consecutive objectives that share a
 * group, so A heads two separate runs, and an objective whose group name is empty gets no header.
 */
package com.zalratia.StandardsApp.model;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** Grade.getGroupsAndObjectives: the rows of a grade's objectives list. */
public class GradeTest {

    @Test
    public void headerOpensEachRunOfAGroupAndNamelessGroupsGetNone() {
        // read as DataHelper reads the data: Gson, by field name
        Grade grade = new Gson().fromJson("{\"name\":\"G\",\"objectives\":["
                + "{\"name\":\"a1\",\"group\":\"A\",\"group_num\":0},"
                + "{\"name\":\"a2\",\"group\":\"A\",\"group_num\":0},"
                + "{\"name\":\"b1\",\"group\":\"B\",\"group_num\":1},"
                + "{\"name\":\"a3\",\"group\":\"A\",\"group_num\":0},"
                + "{\"name\":\"x1\",\"group\":\"\",\"group_num\":2}]}", Grade.class);

        ArrayList<Object> rows = grade.getGroupsAndObjectives();
        StringBuilder names = new StringBuilder();
        for (Object row : rows) {
            String name = ((TitleIconItem) row).getName();
            names.append(names.length() > 0 ? " " : "").append(row instanceof Group ? "[" + name + "]" : name);
        }
        assertEquals("[A] a1 a2 [B] b1 [A] a3 x1", names.toString());
        // Row 3 is the B header, and its number comes from group_num 1.
        assertEquals(1, ((Group) rows.get(3)).getNum());
    }
}
