package com.ixtafen.color.crystal.tinting.model;

import java.util.List;

/**
 * Gson model of the resource configs: the assets low_res_local.config and rota_res_location.config
 * and the downloaded v3 config. JSON keys are the field names.
 */
public class GameResConfigInfo {
    public List<TopicsInfo> topics;
    public List<ExtrasInfo> extras;
}
