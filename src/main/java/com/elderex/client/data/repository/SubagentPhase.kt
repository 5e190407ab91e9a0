package com.elderex.client.data.repository
