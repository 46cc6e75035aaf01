package net.garletor.garletor.service;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送服务
 */
public class JGService extends JCommonService {

}
