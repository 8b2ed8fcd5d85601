/*
 * Holds the candidate TXBusRoute list, which starts empty.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class TXBusRoutes {

	public List<TXBusRoute> routes = new ArrayList<TXBusRoute>();
}
