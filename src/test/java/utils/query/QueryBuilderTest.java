/*
 * Checks the SQL text that QueryBuilder renders for select, create, insert and update chains, each
 * finished by build().get(). One builder instance is shared by every assertion, so the tests rely
 * on each opening call (select, create, insertInto, update) starting a new statement.
 */
package utils.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class QueryBuilderTest {

    private final QueryBuilder qb = new QueryBuilder();

    @Test
    void select() {
        assertEquals("select * from T where ROWNUM <= 1", qb.select().from("T").where("ROWNUM <= 1").build().get());
        assertEquals("select BLK, count(*) as CNT from X group by BLK having CNT < 5 order by BLK desc",
                qb.select("BLK", "count(*) as CNT").from("X").groupBy("BLK").having("CNT < 5").orderBy("BLK").desc().build().get());
        // The list entries come before the trailing column, giving A, B, LPK.
        assertEquals("select distinct A, B, LPK from T order by LPK",
                qb.selectDistinct(Arrays.asList("A", "B"), "LPK").from("T").orderBy("LPK").build().get());
        assertEquals("select distinct * from T", qb.selectDistinct().from("T").build().get());
    }

    @Test
    void createInsertUpdate() {
        // Types.NUMERIC with 10 and 2 is expected as NUMERIC(10,2), precision then scale.
        assertEquals("create table T (A VARCHAR(30), B CHAR(12), C NUMERIC(10,2))",
                qb.create("T").VARCHAR("A", 30).CHAR("B", 12).add("C", java.sql.Types.NUMERIC, 10, 2).build().get());
        // Each column() call adds one ? placeholder in the same order.
        assertEquals("insert into T (A, B) values (?, ?)", qb.insertInto("T").column("A").column("B").build().get());
        assertEquals("update T set A = ?, B = ? where ID = ?", qb.update("T").set("A").set("B").where("ID = ?").build().get());
    }
}
