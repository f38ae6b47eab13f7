/*
 * Presenter base typed to a BaseUiInterface; the ui argument is not kept.
 */
package com.melvenix.app.ui.base

abstract class BasePresenter<T:BaseUiInterface> (ui:T){
}
