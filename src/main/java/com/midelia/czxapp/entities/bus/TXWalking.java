package com.midelia.czxapp.entities.bus;

//步行
public class TXWalking {
}
