/*
 * Checks that ODBTable pages, orders and filters rows read from a database table by filling an
 * in-memory H2 table with 25 rows and asserting which Item ids each page shows. Every step calls
 * reloadPage before reading rows, and the id DESC order makes each page's id list predictable.
 */
package nl.quarara.esp.uiobjects;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;

import nl.quarara.esp.servlet.ESPSessionContext;

class ODBTableTest
{
	public static class Item
	{
		private int id;
		private String name;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	private static List ids(AbstractTable table)
	{
		// Keeps the rows' display order, so assertions compare ordered id lists.
		return table.getRows().stream().map(r -> ((Item) ((TableRow) r).getObject()).getId()).toList();
	}

	@Test
	void pagesSearchesAndFiltersTheRows() throws Exception
	{
		ESPSessionContext.begin("user");
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:odbtable"))
		{
			connection.createStatement().execute("CREATE TABLE item(id INT PRIMARY KEY, name VARCHAR(20))");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO item VALUES (?, ?)");
			for (int i = 1; i <= 25; i++)
			{
				insert.setInt(1, i);
				// Every fifth row gets an underscore name, five_5 up to five_25; the rest are
				// item1, item2 and so on.
				insert.setString(2, i % 5 == 0 ? "five_" + i : "item" + i);
				insert.execute();
			}
			ODBTable table = new ODBTable(Item.class, connection, "item", 10);
			table.setColumnNames(new String[] { "id", "name" });
			table.setOrderColumns(new String[] { "id DESC" });
			table.reloadPage();
			assertEquals(25, table.getCount());
			assertEquals(List.of(25, 24, 23, 22, 21, 20, 19, 18, 17, 16), ids(table));
			table.nextPage();
			assertEquals(15, ids(table).get(0));
			table.setLastPage();
			table.reloadPage();
			// 25 rows at 10 per page leave 5 rows on the third page, ids 5 down to 1 in descending
			// order.
			assertEquals(List.of(5, 4, 3, 2, 1), ids(table));

			table.getODBCursor().setFilter("name", "*_2*");
			table.reloadPage();
			// Only five_20 and five_25 contain "_2"; names like item21 have no underscore.
			assertEquals(List.of(25, 20), ids(table));
			assertEquals("five_25", ((Item) ((TableRow) table.getRows().get(0)).getObject()).getName());

			// The name filter must go first: item12 and item3 do not match *_2*.
			table.getODBCursor().clear(false, false);
			table.getODBCursor().setInternalFilter("id == 3 OR id == 12");
			table.reloadPage();
			assertEquals(List.of(12, 3), ids(table));
		}
	}
}
