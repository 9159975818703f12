/*
 * Callback delivering a success flag, bread crumbs from the server and a message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.BreadCrumb;

public interface GetServerBreadCrumbsListener
{
    public void getServerBreadCrumbsResult(boolean  successful, BreadCrumb[] breadcrumbs, String statusMessage);
}
