package com.jk.fastzip.app.bean;

import java.io.Serializable;

/**
 * Common superclass of the app's data beans.
 */
public class BaseBean implements Serializable {
}
