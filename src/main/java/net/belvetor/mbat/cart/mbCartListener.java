/*
 * Listener callback that receives each cart event as an mbCartEvent.
 */
package net.belvetor.mbat.cart;

import java.util.EventListener;

public interface mbCartListener extends EventListener
{
  void onEvent(mbCartEvent m);
}
