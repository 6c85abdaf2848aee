/*
 * Tests how a typed shopping list line is split into a product name and an amount. The number may
 * stand before, after or in the middle of the line, with or without a unit glued to it. A new list
 * and parser are created before each test, and every parsed item is checked through assertItem for
 * its name and amount string.
 */
package at.billa.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import at.billa.service.AppTest;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShoppingListAmountParserTest extends AppTest {

    private ShoppingList list;
    private ShoppingListAmountParser parser;

    @Before
    public void setUp() {
        // The parser is bound to this list, and parsed items must point back to the same instance.
        list = new ShoppingList("Weekend", 1);
        parser = new ShoppingListAmountParser(RuntimeEnvironment.getApplication(), list);
    }

    private static void assertItem(ShoppingListShopItem item, String name, String amount) {
        assertEquals(name, item.getShopItem().getName());
        assertEquals(amount, item.getAmount());
    }

    @Test
    public void typedLineBecomesItemOfTheList() {
        ShoppingListShopItem item = parser.parseString("2 kg Äpfel");
        assertItem(item, "Äpfel", "2 kg");
        assertSame(list, item.getShoppingList());
        // A typed item has no image.
        assertNull(item.getImage());
    }

    @Test
    public void singleWordHasNoAmount() {
        assertItem(parser.parseString("Milch"), "Milch", null);
    }

    @Test
    public void amountAtTheEnd() {
        assertItem(parser.parseString("Milch 2 l"), "Milch", "2 l");
        // A unit glued to the number, as in "500g", comes back with a space inserted: "500 g".
        assertItem(parser.parseString("Mehl 500g"), "Mehl", "500 g");
    }

    @Test
    public void amountAtTheStartGetsASpace() {
        assertItem(parser.parseString("500g Mehl"), "Mehl", "500 g");
    }

    @Test
    public void numberBeforeAWordThatOnlyContainsAUnit() {
        // "eggs" contains the unit "g" but is none; the number is the amount.
        assertItem(parser.parseString("2 eggs"), "eggs", "2");
        // The number is taken out of the middle, and the remaining words are joined with a single
        // space: "fresh eggs".
        assertItem(parser.parseString("fresh 2 eggs"), "fresh eggs", "2");
    }

    @Test
    public void plainNumberWithoutUnit() {
        assertItem(parser.parseString("Bananen 6"), "Bananen", "6");
        assertItem(parser.parseString("6 Bananen"), "Bananen", "6");
        // Without any number there is no amount, and all the words stay in the name.
        assertItem(parser.parseString("rote Bananen"), "rote Bananen", null);
    }

    @Test
    public void insertSpaceForAmount() {
        // The leading space is dropped and a space is put between the digits and the unit.
        // "Stück", which has no digits, comes back unchanged.
        assertEquals("10 g", parser.insertSpaceForAmount(" 10g"));
        assertEquals("Stück", parser.insertSpaceForAmount("Stück"));
    }
}
