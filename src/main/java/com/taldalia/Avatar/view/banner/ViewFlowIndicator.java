/*
 * Callbacks an indicator receives: its flow once, then each scroll offset alongside the previous
 * one.
 */
package com.taldalia.Avatar.view.banner;

/**
 * An indicator drawn for a ViewFlow: it is given the flow when attached and hears of every scroll
 * and page switch.
 */
public interface ViewFlowIndicator extends ViewFlow.ViewSwitchListener {
    void setViewFlow(ViewFlow view);

    void onScrolled(int h, int v, int oldh, int oldv);
}
