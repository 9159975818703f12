package SelmeVel.net.Listeners;

import SelmeVel.dto.BreadCrumb;

public interface BreadCrumbsListener
{
    public void createdBreadCrumbResult(boolean success, BreadCrumb SavedFootprintCrumb, String statusmessage, Object asyncResultBinding);
}
