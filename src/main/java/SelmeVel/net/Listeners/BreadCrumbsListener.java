/*
 * Callback reporting whether creating a bread crumb succeeded, with the bread crumb and a binding
 * object.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.BreadCrumb;

public interface BreadCrumbsListener
{
    public void createdBreadCrumbResult(boolean success, BreadCrumb breadCrumb, String statusmessage, Object asyncResultBinding);
}
