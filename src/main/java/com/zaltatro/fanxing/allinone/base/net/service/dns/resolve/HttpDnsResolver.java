/*
 * Resolves one domain per call through an HTTP DNS server picked from a configured list, moving to
 * the next server after repeated failures. requestHttpDns builds the query URL, sends it
 * asynchronously, parses a reply of the form ip1;ip2,ttl, and rejects it unless every entry passes
 * isValidIp. The outcome is written into the DomainInfo and reported to the Handler as message 11
 * on success or 12 on failure, each carrying a DnsResultMessage.
 */
package com.zaltatro.fanxing.allinone.base.net.service.dns.resolve;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.common.utils.ApplicationHolder;
import com.zaltatro.fanxing.allinone.base.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.request.DefaultRequestBuilder;
import com.zaltatro.fanxing.allinone.base.net.service.HttpDnsService;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;
import com.zaltatro.fanxing.allinone.base.net.service.model.DomainInfo;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDnsResolver {
    private Handler handler;

    /**
     * Consecutive failures against the current server; once it is above 2, requestHttpDns moves to
     * the next server and resets it to 0.
     */
    private int failCount = 0;
    private int serverIndex = 0;
    private int timeoutMs = 5 * 1000;//单位:毫秒
    private String[] serverIps = null;
    /**
     * Dotted-quad IPv4 pattern with the first octet 1 to 255 and the other three 0 to 255.
     */
    private final Pattern ipPattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");

    /**
     * Set before a request is sent and cleared in both callbacks.
     */
    private volatile boolean refreshing;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setTimeoutMs(int timeoutMs) {
        // Non-positive values are ignored, keeping the previous timeout.
        if (timeoutMs > 0) {
            this.timeoutMs = timeoutMs;
        }
    }

    public void setServerIps(String[] serverIps) {
        HttpDnsService.logDebug("addDNSServerIp() -->" + Arrays.toString(serverIps));
        // Cloned so later changes to the caller's array do not alter the server list.
        this.serverIps = serverIps.clone();
    }

    public void requestHttpDns(final DomainInfo domainInfo) {
        HttpDnsService.logDebug("=======begin requestHttpDNS: " + domainInfo.getDomain());
        if (handler != null && serverIps != null) {
            // Example: with servers A and B and index 0, three failures leave failCount at 3, so
            // the next request uses B; past the last server the index wraps to 0.
            if (failCount > 2) {
                serverIndex++;
                if (serverIndex >= serverIps.length) {
                    serverIndex = 0;
                }
                failCount = 0;
            }
            refreshing = true;

            String serverIp = null;
            // An empty server list leaves serverIp null, which goes straight to onRequestFail.
            if (serverIps.length > 0) {
                serverIp = serverIps[serverIndex % serverIps.length];
            }
            //config url
            if (serverIp != null) {
                String httpDNSUrl = String.format("http://%s/d?dn=%s&ttl=1", serverIp, domainInfo.getDomain());
                HttpDnsService.logDebug("httpDNSUrl: " + httpDNSUrl);
                DefaultRequestBuilder
                        .create(ApplicationHolder.getApplication())
                        .setUrl(httpDNSUrl)
                        .setTimeouts(timeoutMs)
                        .executeAsync(new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                //返回格式: ip1;ip2;ip3,ttl
                                try {
                                    String result = response.data;
                                    HttpDnsService.logDebug("httpDNS response ---> " + result);

                                    String[] resultArr = result.split(",");
                                    if (resultArr.length != 2) {
                                        throw new Exception("result is wrong, result:" + result);
                                    }

                                    String ipStr = resultArr[0];
                                    // A non-numeric ttl throws NumberFormatException, which the
                                    // catch below treats as a failed request.
                                    int ttl = Integer.valueOf(resultArr[1]);
                                    String[] ipArr = ipStr.split(";");
                                    if (ipArr.length <= 0) {
                                        throw new Exception("ipArr is Empty");
                                    }
                                    // One bad entry rejects the whole reply, so a partial ip list
                                    // is never stored.
                                    for (String ip : ipArr) {
                                        boolean ipwrong = !isValidIp(ip);
                                        if (ipwrong) {
                                            throw new Exception("result " + ip + " is not a ip address");
                                        }
                                    }

                                    // Only a fully parsed reply resets the per-server failure
                                    // count.
                                    failCount = 0;
                                    onRequestSuccess(domainInfo, ipArr, ttl);//请求服务器成功
                                } catch (Exception e) {
                                    failCount++;
                                    onRequestFail(domainInfo);//请求服务器失败
                                } finally {
                                    // Runs whether parsing succeeded or threw, so refreshing is
                                    // always cleared.
                                    refreshing = false;
                                }
                            }

                            @Override
                            public void onFailure(Response<String> response) {
                                failCount++;
                                refreshing = false;
                                onRequestFail(domainInfo);//请求服务器失败
                            }
                        });
            } else {
                onRequestFail(domainInfo);//请求服务器失败
            }
        } else {
            onRequestFail(domainInfo);//请求服务器失败
        }
    }

    /**
     * 请求httpdns服务器成功的通知
     *
     * @param domainInfo 请求的域名信息
     */
    private void onRequestSuccess(DomainInfo domainInfo, String[] ipArr, int ttl) {
        HttpDnsService.logDebug(">>>>>>>requestHttpDNS success:" + domainInfo.getDomain());
        // Success clears the domain's failure count, which DnsCacheManager.calWeight compares with
        // maxFailCount.
        domainInfo.failCount = 0;

        domainInfo.updateIps(ipArr);
        // Stores 75% of the server ttl, truncated: ttl 300 gives 225 and ttl 1 gives 0.
        // DnsCacheManager.onDnsQuerySuccess reads this field when updating minTtl.
        domainInfo.pingIndex = (int) (ttl * 0.75);
        // elapsedRealtime is monotonic, so the timestamp is not shifted by wall-clock changes.
        domainInfo.timestamp = SystemClock.elapsedRealtime();

        DnsResultMessage resultMessage = new DnsResultMessage();
        resultMessage.domain = domainInfo;
        Message msg = handler.obtainMessage(11, resultMessage);
        handler.sendMessage(msg);
    }

    /**
     * 请求httpdns服务器失败的通知
     *
     * @param domainInfo 请求的域名信息
     */
    private void onRequestFail(DomainInfo domainInfo) {
        HttpDnsService.logDebug(">>>>>>>requestHttpDNS fail:" + domainInfo.getDomain());
        // Failures while offline are not counted against the domain, so losing the network does
        // not push it past DnsCacheManager's maxFailCount.
        if (NetworkUtils.isNetworkAvailable()) {
            domainInfo.failCount++;
        }

        DnsResultMessage resultMessage = new DnsResultMessage();
        resultMessage.domain = domainInfo;
        Message msg = handler.obtainMessage(12, resultMessage);
        handler.sendMessage(msg);
    }

    /**
     * 判断是否为IPv4地址
     */
    private boolean isValidIp(String strIp) {
        boolean ret = false;
        if (!TextUtils.isEmpty(strIp)) {
            int len = strIp.length();
            if (len >= 7 && len <= 15) {
                Matcher matcher = ipPattern.matcher(strIp);
                ret = matcher.find();
            }
        }
        return ret;
    }
}
