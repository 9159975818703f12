/*
 * A ribbon icon whose initialise creates its own BreadCrumbsForm, hands it to the base class and
 * uses one image online and offline.
 */
package com.fentarel.ui.ribbon.breadcrumbs;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

public class BreadCrumbsIcon extends RibbonIcon {

	BreadCrumbsForm form = null;

	public BreadCrumbsIcon(Ribbon parent) {
		super(parent,"Breadcrumbs");
	}

	public void initialise(){
		form = new BreadCrumbsForm(this);
		setForm(form);
		super.initialise(UIConstants.activeBreadcrumbs);
	}
	
	public void dispose(){
		super.dispose();
		form = null;
	}

}
