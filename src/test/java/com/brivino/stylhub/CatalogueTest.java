/*
 * Exercises browsing: sub-categories, the product grid with its sub-category spinner and hearts,
 * product details with add-to-cart, search suggestions and the favourites list. Each test signs
 * in, puts into the session the category or product id the screen reads, starts the screen and
 * follows the next one it opens. Favourite state is read back from the backend through api. Tests
 * that set favourites through api reset them at the end, so later tests start from the same state.
 */
package com.brivino.stylhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cart.CartActivity;

import com.android.volley.NetworkDispatcher;

import java.util.ArrayList;
import java.util.List;

import model.SearchDTO;
import model.SubCategoryDTO;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utility.Variables;

public class CatalogueTest extends ShopTestBase {

    /**
     * Asks the backend for the user's favourites and checks whether any entry carries this product
     * id; an empty list gives false.
     */
    static boolean isFavourite(String user, String productId) throws Exception {
        JSONArray favourites = api("getfavouriteproduct", "user_id", user).getJSONArray("result");
        for (int i = 0; i < favourites.length(); i++) {
            if (favourites.getJSONObject(i).getString("product_id").equals(productId)) return true;
        }
        return false;
    }

    /**
     * Title text of the grid row at position; count is passed on to row unchanged.
     */
    static String title(RecyclerView grid, int position, int count) {
        return text(row(grid, position, count), R.id.tvTitle);
    }

    /** Volley's network threads alive now: one queue for the app, so browsing starts no more. */
    static long volleyThreads() {
        // Thread.getAllStackTraces covers every live thread in the JVM. The figure is only useful
        // when compared with another count taken in the same test.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void subCategoriesOfTheCategoryAndTapOpensProducts() {
        signIn(ASHA, ASHA_PASSWORD);
        session.setCategoryID("1", "Men");
        SubCategoryActivity screen = start(SubCategoryActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_offers);
        assertEquals("Shirts", text(row(list, 0, 2), R.id.grid_text));
        View jeans = row(list, 1, 2);
        assertEquals("Jeans", text(jeans, R.id.grid_text));
        // Tapping the second row, Jeans, must store its sub-category id 12 before ProductsActivity
        // opens.
        tap(list, jeans);
        ProductsActivity products = next(ProductsActivity.class);
        assertEquals("12", session.getSubCategoryID().get("sub_category_id"));
        Spinner spinner = products.findViewById(R.id.spinner);
        // The spinner is filled by a request, so the test waits for its three entries. The grid
        // then shows only the tapped sub-category's product, and the spinner shows that
        // sub-category as selected.
        waitFor(() -> spinner.getCount() == 3);
        assertEquals("Slim Jeans", title(products.findViewById(R.id.rvProducts), 0, 1));
        assertEquals("Jeans", ((SubCategoryDTO) spinner.getSelectedItem()).getSubCategoryName());
    }

    @Test
    public void productsFilterBySubCategoryToggleFavouriteAndOpenDetails() throws Exception {
        // Product 102 starts as a favourite of user 1. The double tap below relies on this so that
        // the two hearts move in opposite directions.
        api("addtofavourite", "product_id", "102", "user_id", "1", "is_favourite", "1");
        signIn(ASHA, ASHA_PASSWORD);
        session.setCategoryID("1", "Men");
        ProductsActivity screen = start(ProductsActivity.class);
        RecyclerView grid = screen.findViewById(R.id.rvProducts);
        Spinner spinner = screen.findViewById(R.id.spinner);
        waitFor(() -> spinner.getCount() == 3);
        assertEquals("Oxford Shirt", title(grid, 1, 3));
        // Thread count taken before two reloads of the grid; afterwards the count must not be
        // higher.
        long threads = volleyThreads();
        // Selection 2 narrows the grid to one product, and selection 0 brings back all three of
        // the category.
        spinner.setSelection(2);
        assertEquals("Slim Jeans", title(grid, 0, 1));
        spinner.setSelection(0);
        assertEquals("Slim Jeans", title(grid, 2, 3));
        assertTrue(volleyThreads() <= threads);

        View linen = row(grid, 0, 3);
        assertEquals("Linen Shirt", text(linen, R.id.tvTitle));
        assertEquals("800.00", text(linen, R.id.tvDiscountedPrice));
        // The first tap sets the favourite and the heart background, and the second tap clears it.
        // Each step is confirmed by a toast and by reading the favourites back.
        linen.findViewById(R.id.ivFav).performClick();
        waitForToast("Added to favourites");
        assertTrue(isFavourite("1", "101"));
        assertEquals(R.drawable.favourite_icon, background(linen.findViewById(R.id.ivFav)));
        linen.findViewById(R.id.ivFav).performClick();
        waitForToast("Removed from favourites");
        assertTrue(!isFavourite("1", "101"));

        // Two hearts at once: each request sends its own product's new state.
        int toasts = ShadowToast.shownToastCount();
        // Both hearts are tapped before either response arrives. Linen goes from off to on, and
        // Oxford, favourited in setup, goes from on to off. Each request therefore has to carry
        // its own row's state; the wait is for both toasts.
        View oxford = row(grid, 1, 3);
        linen.findViewById(R.id.ivFav).performClick();
        oxford.findViewById(R.id.ivFav).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertTrue(isFavourite("1", "101"));
        assertTrue(!isFavourite("1", "102"));
        // Resets product 101 to not favourite for user 1, leaving the starting state for other
        // tests.
        api("addtofavourite", "product_id", "101", "user_id", "1", "is_favourite", "0");

        // A tap on the card rather than the heart opens the details and stores that product's id.
        linen.findViewById(R.id.cardView).performClick();
        next(ProductDetails.class);
        assertEquals("101", session.getProductID().get("product_id"));
    }

    @Test
    public void detailsShowTheProductAddToCartOnceAndOpenTheCart() throws Exception {
        signIn(ASHA, ASHA_PASSWORD);
        session.setProductID("103", "Slim Jeans");
        ProductDetails screen = start(ProductDetails.class);
        // The product is fetched after the screen starts, so a non-empty title marks that the load
        // is complete.
        waitFor(() -> text(screen, R.id.tvTitle).length() > 0);
        assertEquals("Slim Jeans", text(screen, R.id.tvTitle));
        assertEquals("Stretch denim, slim fit", text(screen, R.id.tvDescription));
        assertEquals("2000.00", text(screen, R.id.tvOriginalPrice));
        assertEquals("1500.00", text(screen, R.id.tvDiscountedPrice));
        // 1500.00 of 2000.00 is 25% off; the label puts Off on a second line.
        assertEquals("25%\nOff", text(screen, R.id.tvOffPercentage));
        View heart = screen.findViewById(R.id.ivFav);
        // The heart's drawable must match the favourite state the backend reports right now.
        assertEquals(isFavourite("1", "103") ? R.drawable.favourite_icon : R.drawable.unfavourite_icon, background(heart));

        click(screen, R.id.btnAddToCart);
        TextView counter = screen.getWindow().getDecorView().findViewById(R.id.tv_cart_count);
        assertEquals("1", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
        // A second add of the same product only shows the message. The counter stays at 1 and the
        // in-memory cart keeps one entry, so repeats are not counted.
        click(screen, R.id.btnAddToCart);
        assertEquals("This Item added to bag,  you can change your quantity in your bag", toast());
        assertEquals("1", counter.getText().toString());
        assertEquals(1, Variables.cart_list.size());
        assertEquals("Slim Jeans", Variables.cart_list.get(0).getTitle());

        screen.getWindow().getDecorView().findViewById(R.id.btnCart).performClick();
        next(CartActivity.class);

        // A product id the backend has no product for leads to the No data found toast.
        session.setProductID("999", "Gone");
        ProductDetails gone = start(ProductDetails.class);
        waitForToast("No data found");
        click(gone, R.id.ivFav); // nothing has loaded, so there is nothing to toggle
    }

    @Test
    public void searchSuggestsMatchingTitlesAndPickOpensTheProduct() {
        signIn(ASHA, ASHA_PASSWORD);
        HomeActivity home = start(HomeActivity.class);
        AutoCompleteTextView search = home.findViewById(R.id.actv_search);
        waitFor(() -> search.getAdapter() != null);
        // Upper-case input still matches, including Dino T-shirt, where shirt sits inside a word.
        // The suggestions must come in the asserted order.
        search.setText("SHIRT");
        ListAdapter adapter = search.getAdapter();
        waitFor(() -> adapter.getCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((SearchDTO) adapter.getItem(i)).getTitle());
        assertEquals(List.of("Linen Shirt", "Oxford Shirt", "Dino T-shirt"), titles);

        search.showDropDown();
        // The dropdown's list is reached through the private mPopup field with ReflectionHelpers.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        waitFor(() -> suggestions.getChildCount() == 3);
        // Picking the third suggestion, position 2, stores product id 301 and opens the
        // searched-product details; back returns to home.
        suggestions.performItemClick(suggestions.getChildAt(2), 2, 2);
        SearchedProductDetails details = next(SearchedProductDetails.class);
        assertEquals("301", session.getProductID().get("product_id"));
        waitFor(() -> text(details, R.id.tvTitle).equals("Dino T-shirt"));
        details.onBackPressed();
        next(HomeActivity.class);

        session.setProductID("999", "Gone");
        SearchedProductDetails gone = start(SearchedProductDetails.class);
        waitForToast("No data found");
        click(gone, R.id.ivFav); // nothing has loaded, so there is nothing to toggle
    }

    @Test
    public void favouritesListUnfavouriteAndOpenDetails() throws Exception {
        // Two favourites are set up for user 2, and the grid shows them in the asserted order.
        api("addtofavourite", "product_id", "201", "user_id", "2", "is_favourite", "1");
        api("addtofavourite", "product_id", "202", "user_id", "2", "is_favourite", "1");
        signIn(RAVI, RAVI_PASSWORD);
        FavouritesActivity screen = start(FavouritesActivity.class);
        RecyclerView grid = screen.findViewById(R.id.rv_offers);
        assertEquals("Summer Dress", title(grid, 0, 2));
        View top = row(grid, 1, 2);
        assertEquals("Silk Top", text(top, R.id.tvTitle));

        // Unfavouriting the first card removes only product 201 and leaves 202.
        row(grid, 0, 2).findViewById(R.id.ivFav).performClick();
        waitForToast("Removed from favourites");
        assertTrue(!isFavourite("2", "201"));
        assertTrue(isFavourite("2", "202"));

        top.findViewById(R.id.cardView).performClick();
        assertNotNull(next(ProductDetails.class));
        assertEquals("202", session.getProductID().get("product_id"));
        // Resets product 202 for user 2 so other tests see no leftover favourite.
        api("addtofavourite", "product_id", "202", "user_id", "2", "is_favourite", "0");
    }
}
