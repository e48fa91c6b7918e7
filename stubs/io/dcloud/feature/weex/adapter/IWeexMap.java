// Host runtime stand-in.
package io.dcloud.feature.weex.adapter;

public interface IWeexMap {}
