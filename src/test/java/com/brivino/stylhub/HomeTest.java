/*
 * Checks the signed-in home screen: the category list, a tap on a category, and the options menu.
 * Each menu item starts its own screen, and logout also clears the session and the in-memory cart.
 */
package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import cart.CartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import utility.Variables;

public class HomeTest extends ShopTestBase {

    @Test
    public void signedInHomeListsTheStandInsCategories() {
        signIn(ASHA, ASHA_PASSWORD);
        HomeActivity home = start(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_categories);
        String[] names = {"Men", "Women", "Kids"};
        for (int i = 0; i < names.length; i++) {
            // Names are compared at positions 0 to 2 of a list expected to hold exactly three
            // rows.
            assertEquals(names[i], text(row(list, i, 3), R.id.grid_text));
        }
    }

    @Test
    public void tapOnACategoryOpensItsSubCategories() {
        signIn(ASHA, ASHA_PASSWORD);
        HomeActivity home = start(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.rv_categories);
        // The second row is Women with category id 2; both values must reach the session for
        // SubCategoryActivity.
        tap(list, row(list, 1, 3));
        next(SubCategoryActivity.class);
        assertEquals("2", session.getCategoryID().get("category_id"));
        assertEquals("Women", session.getCategoryID().get("category_name"));
    }

    @Test
    public void menuOpensEachScreenAndLogoutSignsOut() {
        signIn(ASHA, ASHA_PASSWORD);
        addToCart("101");
        HomeActivity home = start(HomeActivity.class);
        ShadowActivity shadow = shadowOf(home);
        // items and screens are parallel arrays: entry i of one must pair with entry i of the
        // other.
        int[] items = {R.id.action_cart, R.id.action_favourites, R.id.action_my_orders, R.id.action_use_code, R.id.action_logout};
        Class<?>[] screens = {CartActivity.class, FavouritesActivity.class, MyOrderActivity.class, UseCode.class, LoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadow.clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // Logout is the last menu item, so these checks see its effect. The session is logged out
        // with no id, and the cart added at the start is empty with its count back to 0.
        assertFalse(session.isLoggedIn());
        assertNull(session.getLoginDetails().get("id"));
        assertTrue(Variables.cart_list.isEmpty());
        assertEquals(0, Variables.totalCartCount);
    }
}
