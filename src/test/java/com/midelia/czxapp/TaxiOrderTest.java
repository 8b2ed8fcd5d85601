/*
 * Checks the taxi order lifecycle through the app's api classes. An order is placed, queried until
 * a car is assigned, then cancelled, and the number of nearby free cars is compared before and
 * after each step. The private helper call turns each callback-style request into a blocking one
 * by idling until the listener answers. state and freeCars then unwrap the BaseResponse values
 * that the apis return.
 */
package com.midelia.czxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.taxi.TaxiAsyncOrderApi;
import com.midelia.czxapp.apis.taxi.TaxiCarApi;
import com.midelia.czxapp.apis.taxi.TaxiOrderApi;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.taxi.CarInfo;
import com.midelia.czxapp.entities.taxi.OrderInfo;
import com.midelia.czxapp.entities.taxi.orderStates;

import org.junit.Test;

import java.util.List;

/** The taxi platform's order rules, through the app's api classes. */
public class TaxiOrderTest extends AppTest {

    /** Runs a call and waits for its answer. */
    private static Object call(java.util.function.Consumer<KXListener.OnListener> request) {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final local. A success whose value is null never ends the wait by itself.
        final Object[] answer = {null};
        request.accept(new KXListener.OnListener() {
            public void OnSuccess(Object obj) {
                answer[0] = obj;
            }

            public void OnError(String message) {
                // An error yields the message String. A caller that casts it to BaseResponse then
                // fails with ClassCastException rather than with a wrong assertion.
                answer[0] = message;
            }
        });
        idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @SuppressWarnings("unchecked")
    private static orderStates state(Object answer) {
        return ((BaseResponse<orderStates>) answer).value;
    }

    @SuppressWarnings("unchecked")
    private static int freeCars() {
        // The count of cars found around a fixed point; the test only compares counts, so any
        // assignment or release shows up as a difference of one.
        return ((BaseResponse<List<CarInfo>>) call(l -> new TaxiCarApi().getNearTaxi(31.7800, 119.9500, 20000, l))).value.size();
    }

    @Test
    public void anOrderWaitsIsAssignedAndCancellingFreesTheCar() {
        int free = freeCars();
        OrderInfo order = new OrderInfo();
        order.phone = "13600000009";
        order.gotonAddress = "南大街";
        order.destination = "常州火车站";
        order.custLatitude = 31.7779;
        order.custLongitude = 119.9545;
        orderStates s = state(call(l -> new TaxiAsyncOrderApi().addNewOrder(order, l)));
        assertEquals(0, s.state);
        // The first query after placing still reports state 0 and the second reports 1, so the
        // test depends on making exactly two queries here.
        assertEquals(0, state(call(l -> new TaxiOrderApi().queryOrder(s, l))).state);
        orderStates assigned = state(call(l -> new TaxiOrderApi().queryOrder(s, l)));
        assertEquals(1, assigned.state);
        assertTrue(assigned.carNo.startsWith("苏D"));
        // The assigned car drops out of the nearby search. After cancelling, the last check
        // expects it back, and the cancelled order no longer carries a "苏D" plate.
        assertEquals(free - 1, freeCars());
        orderStates cancelled = state(call(l -> new TaxiAsyncOrderApi().cancelOrder(s, l)));
        assertEquals(2, cancelled.state);
        assertFalse(cancelled.carNo.startsWith("苏D"));
        assertEquals(free, freeCars());
    }
}
