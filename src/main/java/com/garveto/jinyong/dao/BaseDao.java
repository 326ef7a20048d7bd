package com.garveto.jinyong.dao;

import java.io.Serializable;

/**
 * Common supertype of the local data classes. Serializable, so they can be put in intents.
 */
public class BaseDao implements Serializable {
}
