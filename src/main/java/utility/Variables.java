/*
 * Process-wide static cart state; PayUActivity empties both fields when an order is cancelled.
 */
package utility;

import java.util.ArrayList;

import model.CartDTO;

public class Variables
{

    public  static          ArrayList<CartDTO>      cart_list       = new  ArrayList<>();

    public static int       totalCartCount;

}
