/*
 * Network task that fetches the settings resource links in the background; subclasses decide what
 * to do with the resulting list.
 */
package com.lanravio.common.business;

import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.settings.GetLinksResources;
import com.lanravio.common.pojo.LinksResources;

import java.util.List;

public abstract class SettingsResourcesBusiness extends NetworkAsyncTask<List<LinksResources>> {

    @Override
    protected List<LinksResources> doNetworkTask() throws Exception {
        return GetLinksResources.getSettingsResources();
    }
}
